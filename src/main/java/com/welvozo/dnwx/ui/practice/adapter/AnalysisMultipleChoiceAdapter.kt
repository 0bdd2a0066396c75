/*
 * Renders the options of a multiple-choice question for answer review. Each row shows the option
 * label and its HTML content through RichText, then marks the student's picks and the correct
 * options. Binding runs in a fixed order: restore the defaults that ViewHolder captured at
 * inflation, render the content, mark wrong picks in pink, then mark correct options in green.
 * Because of this order, later steps override earlier ones. stu_answer holds option labels that
 * are compared with item_no, and any number of them may match.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.utils.HtmlUtils
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.utils.ImagePreviewer
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.SubjectItemList
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText
import com.zzhoujay.richtext.callback.OnImageClickListener
import android.content.Context

class AnalysisMultipleChoiceAdapter(val context: Context?, val data: List<SubjectItemList>?,
                                    val stu_answer:List<String>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = data?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.item_practice_analysis_single_choice, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        data?.let {
            val item = it[position]
            val itemView = holder.itemView
            itemView.findViewById<TextView>(R.id.tv_option).text = item.item_no
            // A recycled row first returns to the look it was inflated with.
            val defaults = holder as ViewHolder
            itemView.findViewById<TextView>(R.id.tv_option).isSelected = false
            itemView.findViewById<TextView>(R.id.tv_option).background = defaults.optionBackground
            itemView.findViewById<AppCompatTextView>(R.id.tv_content).setTextColor(defaults.contentColors)
            itemView.findViewById<ImageView>(R.id.error_view).visibility = defaults.errorVisibility
            itemView.findViewById<ImageView>(R.id.correct_view).visibility = defaults.correctVisibility
            // Content takes the first path when it has no "<p" and does not hold both "<span" and
            // "<img". For example, "<img src=…>" alone goes through HtmlUtils.cleanRichText with
            // taps on, and text with no "<img" goes through HtmlUtils.removeAllTags with taps off.
            // Other content, such as "<p>…</p>", goes through convertParagraphToSpan and uses
            // fit_xy scaling.
            if (!item.content.contains("<p") && !(item.content.contains("<span") && item.content.contains("<img"))) {
                RichText.from(
                    if (item.content.contains("<img"))
                        HtmlUtils.cleanRichText(item.content)
                    else
                        HtmlUtils.removeAllTags(item.content)
                )
                    .singleLoad(false)
                    .size(Int.MAX_VALUE, Int.MIN_VALUE)
                    .showBorder(false)
                    .clickable(item.content.contains("<img"))
                    .imageClick(object : OnImageClickListener {
                        // Passes the tapped image's index and all image URLs in this row to
                        // ImagePreviewer, using the row's own context.
                        override fun imageClicked(imageUrls: MutableList<String>, index: Int) {
                            ImagePreviewer.preview(itemView.context,index,imageUrls)
                        }
                    })
                    .autoFix(false)
                    .scaleType(ImageHolder.ScaleType.fit_start)
                    .into(itemView.findViewById<AppCompatTextView>(R.id.tv_content))
            } else {
                // Paragraph or span-with-image content is always clickable and stretches images
                // with fit_xy rather than fit_start.
                RichText.from(HtmlUtils.convertParagraphToSpan(item.content))
                    .singleLoad(false)
                    .showBorder(false)
                    .clickable(true)
                    .imageClick(object : OnImageClickListener {
                        override fun imageClicked(imageUrls: MutableList<String>, index: Int) {
                            ImagePreviewer.preview(itemView.context,index,imageUrls)
                        }
                    })
                    .autoFix(false)
                    .scaleType(ImageHolder.ScaleType.fit_xy)
                    .into(itemView.findViewById<AppCompatTextView>(R.id.tv_content))
            }

            // Every entry in stu_answer is compared with this row's label, so several rows can be
            // selected at once. For example, with ["A","C"], rows A and C are selected. A picked
            // option that is not an answer loses its letter, gets the pink background and theme
            // text colour, and shows the error icon.
            if (!stu_answer.isNullOrEmpty()){
                for (i in stu_answer){
                    if (item.item_no == i){
                        itemView.findViewById<TextView>(R.id.tv_option).isSelected = true
                        if (!item.is_answer){
                            itemView.findViewById<TextView>(R.id.tv_option).text = ""
                            itemView.findViewById<TextView>(R.id.tv_option).background = ContextCompat.getDrawable(BaseApplication.context,
                                R.drawable.shape_pink_round)
                            itemView.findViewById<AppCompatTextView>(R.id.tv_content).setTextColor(ContextCompat.
                                getColor(BaseApplication.context, R.color.color_theme))
                            itemView.findViewById<ImageView>(R.id.error_view).visibility = View.VISIBLE
                        }
                    }
                }
            }

            // This runs after the student pass, so a correct option always ends with the green
            // background, green text and correct icon. A correct option the student picked stays
            // selected but never turns pink, because the pink branch requires is_answer to be
            // false.
            if (item.is_answer){
                itemView.findViewById<ImageView>(R.id.correct_view).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_option).text = ""
                itemView.findViewById<TextView>(R.id.tv_option).background = ContextCompat.getDrawable(BaseApplication.context,
                    R.drawable.shape_green_round)
                itemView.findViewById<AppCompatTextView>(R.id.tv_content).setTextColor(ContextCompat.
                    getColor(BaseApplication.context, R.color.color_green))
            }
        }
    }

    /**
     * Runs once when the holder is created, before any bind changes the views, so these values are
     * the layout's inflated look that onBindViewHolder restores on every reuse.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val optionBackground = itemView.findViewById<TextView>(R.id.tv_option).background
        val contentColors = itemView.findViewById<AppCompatTextView>(R.id.tv_content).textColors
        val errorVisibility = itemView.findViewById<ImageView>(R.id.error_view).visibility
        val correctVisibility = itemView.findViewById<ImageView>(R.id.correct_view).visibility
    }
}
