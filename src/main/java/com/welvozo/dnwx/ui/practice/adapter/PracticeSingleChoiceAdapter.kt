/*
 * Lists the options of one question, each with its item_no label and content rendered from HTML
 * through RichText, and marks the options found in studentAnswers as selected. Content with
 * paragraphs, or with spans mixed with images, is converted and rendered with clickable images;
 * other content is cleaned when it has images or stripped of all tags. Tapping an option replaces
 * studentAnswers with just that item_no, reports it through onItemClickListener and redraws all
 * rows, so only rows with that item_no stay selected. setTextColor and setTextSize restyle every
 * row.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.BaseApplication
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.SubjectItemList
import com.app.utils.HtmlUtils
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText

class PracticeSingleChoiceAdapter(
        val context: Context?,
        val data: List<SubjectItemList>?,
        stu_answer: List<String>?
) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read once from the application context when the adapter is built; setTextColor replaces it
     * for all rows.
     */
    private var textColor = ContextCompat.getColor(BaseApplication.getContext(), R.color.colorPrimaryText)
    private var textSize = 16f
    var onItemClickListener: ((String) -> Unit)? = null

    /**
     * Starts as the passed answers and may hold several entries, each marking a matching option;
     * null marks none.
     */
    var studentAnswers: List<String>? = stu_answer

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        /**
         * A null data list shows no rows, and onBindViewHolder then binds nothing.
         */
        return data?.size ?: 0
    }

    fun setTextColor(color: Int) {
        this.textColor = color
        notifyDataSetChanged()
    }
    fun setTextSize(size: Float) {
        this.textSize = size
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_practice_single_choice, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        data?.let {
            val item = it[position]
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_option).text = item.item_no
            // paragraph content, or spans mixed with images, is rendered as full rich text
            if (item.content.contains("<p") || (item.content.contains("<span") && item.content.contains("<img"))) {
                RichText
                        .from(HtmlUtils.convertParagraphToSpan(item.content))
                        .singleLoad(false)
                        .showBorder(false)
                        .clickable(true)
                        .imageClick(PlainImageClickListener(holder.itemView))
                        .autoFix(false)
                        .scaleType(ImageHolder.ScaleType.fit_xy)
                        .into(holder.itemView.findViewById<TextView>(R.id.tv_content))
            } else {
                // Images here are clickable only when the content has an <img> tag; without one
                // every tag is removed and plain text remains.
                RichText
                        .from(
                                (if (item.content.contains("<img")) HtmlUtils.cleanRichText(item.content)
                                else HtmlUtils.removeAllTags(item.content))
                        )
                        .singleLoad(false)
                        .size(Int.MAX_VALUE, Int.MIN_VALUE)
                        .showBorder(false)
                        .clickable(item.content.contains("<img"))
                        .imageClick(HtmlImageClickListener(holder.itemView))
                        .autoFix(false)
                        .scaleType(ImageHolder.ScaleType.fit_start)
                        .into(holder.itemView.findViewById<TextView>(R.id.tv_content))
            }
            holder.itemView.findViewById<TextView>(R.id.tv_content).setTextColor(textColor)
            holder.itemView.findViewById<TextView>(R.id.tv_content).textSize = textSize
            // Cleared first because views are recycled, so an option drawn selected earlier cannot
            // pass that state to a new one.
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_option).isSelected = false
            studentAnswers?.let { value ->
                for (pos in value) {
                    if (item.item_no == pos) {
                        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_option).isSelected = true
                    }
                }
            }
            holder.itemView.setOnClickListener {
                // This toggle is only immediate feedback; the rebind below sets the state again
                // from studentAnswers, so tapping a selected option leaves it selected.
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_option).isSelected = !holder.itemView.findViewById<AppCompatTextView>(R.id.tv_option).isSelected
                studentAnswers = listOf(item.item_no)
                onItemClickListener?.invoke(item.item_no)
                notifyDataSetChanged()
            }
        }
    }
}
