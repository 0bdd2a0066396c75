/*
 * Lists free courses as a cover image, a name with the search keyword coloured, and a study count.
 * Tapping a row passes its course id to `listener`. The keyword is held in the adapter and read on
 * each bind. Image height is set in a Runnable posted to the image view, so it runs after the view
 * has been measured.
 */
package com.welvozo.dnwx.ui.home.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.BaseApplication
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.FreeCourseList
import com.app.utils.ImageLoader
import java.util.regex.Pattern

class FreeCourseAdapter(val context: Context?, val data: MutableList<FreeCourseList>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var keyword = ""
    var listener: ((String) -> Unit)? = null

    /**
     * Does not notify the adapter, so only rows bound after this call show the new keyword until
     * the caller refreshes the list.
     */
    fun setKeyword(text: String) {
        keyword = text
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        holder.itemView.run {
            // Posted because the image view's width is not known until layout. CourseImageLoader
            // reads that width when the post runs.
            findViewById<AppCompatImageView>(R.id.course_img).post(CourseImageLoader(this, bean))
            findViewById<AppCompatTextView>(R.id.tv_course_name).text = bean.name.highlight(keyword)
            findViewById<AppCompatTextView>(R.id.tv_study_sum).text = "${bean.study_count}人已学"
        }
        holder.itemView.setOnClickListener {
            listener?.invoke(bean.id)
        }
    }

    class CourseImageLoader(private var itemView: View, private val bean: FreeCourseList) : Runnable {
        override fun run() {
            itemView.findViewById<AppCompatImageView>(R.id.course_img).run {
                val layoutParams = layoutParams
                // Keeps a 165:123 width-to-height ratio with integer division, so a width of 330
                // gives a height of 246.
                val imgHeight = width * 123 / 165
                layoutParams.height = imgHeight
                this.layoutParams = layoutParams
                ImageLoader.loadImageWithTransform(itemView.context, bean.img, itemView.findViewById<AppCompatImageView>(R.id.course_img), 8.0f, true, true)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_home_free_course, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Pattern.quote makes the keyword match literally, so characters such as "." or "+" match only
     * themselves. Each non-overlapping occurrence gets the theme colour.
     */
    private fun String.highlight(kk: String): SpannableString {
        val spannable = SpannableString(this)
        val pattern = Pattern.compile(Pattern.quote(kk))
        val matcher = pattern.matcher(spannable)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(BaseApplication.getContext(), R.color.color_theme)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }
}
