/*
 * Lists the products of a course category with image, name, description, current price and
 * struck-through original price, and opens ProductDetailActivity with the tapped product's id. A
 * search keyword is stored in the adapter and applied during binding: every literal,
 * case-sensitive occurrence in the name is tinted with the theme colour. updateKeyword only stores
 * the text, so rows already on screen keep their old highlight until the caller triggers a rebind.
 */
package com.welvozo.dnwx.ui.home.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.BaseApplication
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ProductList
import com.welvozo.dnwx.ui.product.activity.ProductDetailActivity
import com.app.utils.ImageLoader
import java.util.regex.Pattern

class CourseClassifyItemAdapter(
    val context: Context?,
    val data: List<ProductList>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var keyword = ""

    fun updateKeyword(text: String) {
        keyword = text
    }

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        holder.itemView.apply {
            ImageLoader.loadImage(context,item.img,findViewById(R.id.course_img),8)
            findViewById<TextView>(R.id.tv_course_name).text = highlightKeyword(item.name,keyword)
            findViewById<TextView>(R.id.tv_product_synopsis).text = item.desc
            // price takes precedence and sprice is shown only when price is null; for example,
            // price null with sprice 99 displays ￥99.
            findViewById<TextView>(R.id.tv_price).text = "￥${item.price ?: item.sprice}"
            findViewById<TextView>(R.id.tv_cost_price).text="￥"+item.oprice
            // Assigning this single flag makes the original price draw with a line through it.
            findViewById<TextView>(R.id.tv_cost_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            // The separator under the final row is hidden, and INVISIBLE keeps its space in the
            // layout.
            if (position==data.size-1){
                findViewById<View>(R.id.view_line).visibility=View.INVISIBLE
            }
        }

        holder.itemView.setOnClickListener {
            // The launch uses the adapter's context rather than the row view's context.
            ProductDetailActivity.launch(context,item.id)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_course_classify_item, parent, false)
        );
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    // 将关键词高亮显示并返回 SpannableString
    private fun highlightKeyword(text: String?, keyword: String): SpannableString {
        // Each match found below gets its own new colour span on this copy of the name.
        val spannableString = SpannableString(text)
        // the keyword is matched literally, not as a regular expression
        val pattern = Pattern.compile(Pattern.quote(keyword))
        val matcher = pattern.matcher(spannableString)
        // find() resumes after the previous match, so matches never overlap; for the name "aaa"
        // and keyword "aa", only characters 0 to 2 are tinted.
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            // The colour is resolved from the application context, so it does not depend on the
            // adapter's nullable context.
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(BaseApplication.context, R.color.color_theme)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableString
    }
}
