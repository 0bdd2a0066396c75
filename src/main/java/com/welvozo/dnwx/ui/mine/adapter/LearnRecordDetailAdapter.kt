/*
 * Binds each learning-history record into a RecyclerView row that shows its time, directory name,
 * a chapter-or-course line, the video length and the total study time. onCreateViewHolder inflates
 * the row layout, and onBindViewHolder fills it from data by position, using spans to style the
 * value after each label. The learn button passes the bound record to onItemClick, which the
 * caller sets. If onItemClick is unset, taps do nothing.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.BaseApplication
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.LearnRecordDetailBean
import com.app.utils.TimeUtils
import kotlinx.android.synthetic.main.item_learn_record_detail.view.*

/**
 * @name 学习记录明细
 */
class LearnRecordDetailAdapter(val context: Context?, val data: MutableList<LearnRecordDetailBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * 点击继续学习
     */
    var onItemClick: ((bean: LearnRecordDetailBean) -> Unit)? = null


    // Holds no view references, so each bind looks its views up again through the synthetic
    // properties on itemView.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        val itemView = holder.itemView
        // Only the first row's top_view gets colorBackground. Every later row gets a fixed grey,
        // which draws a separator between rows.
        if (position == 0) {
            itemView.top_view.setBackgroundColor(ContextCompat.getColor(BaseApplication.context, R.color.colorBackground))
        } else {
            itemView.top_view.setBackgroundColor(Color.parseColor("#cbcbcb"))
        }
        itemView.tv_time.text = bean.history_time
        itemView.tv_course_name.text = bean.dir_name
        // When node_name is null, the line falls back to course_name under a shorter label.
        if (bean.node_name !=null){
            val str = "章目录：${bean.node_name}"
            val color = ForegroundColorSpan(ContextCompat.getColor(BaseApplication.context, R.color.color_theme))
            val spanText = SpannableString(str)
            // The span starts at 4 because the chapter label prefix is four characters long, so
            // only the name is coloured. For node_name "A" the span covers index 4 to 5.
            spanText.setSpan(color, 4, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            itemView.tv_course_chapter.text=spanText
        }else{
            val str = "课程：${bean.course_name}"
            val color = ForegroundColorSpan(ContextCompat.getColor(BaseApplication.context, R.color.color_theme))
            val spanText = SpannableString(str)
            // The same pattern with a three-character label prefix, so the course name starts at
            // index 3.
            spanText.setSpan(color, 3, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            itemView.tv_course_chapter.text=spanText
        }

        // node_time is multiplied by the Long 1000L, so 90 is passed as 90000 and the product is
        // computed as a Long rather than an Int.
        val str1 = "视频时长：${TimeUtils.formatDurationClock(bean.node_time * 1000L)}"
        val color1 = ForegroundColorSpan(ContextCompat.getColor(BaseApplication.context, R.color.colorPrimaryText))
        val style1 = StyleSpan(Typeface.BOLD)
        val spanText1 = SpannableString(str1)
        // Both the colour and the bold span start at 5, just past the five-character label, so
        // only the formatted duration is emphasised.
        spanText1.setSpan(color1, 5, str1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanText1.setSpan(style1, 5, str1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        itemView.tv_video_length.text = spanText1


        val str2 = "学习总时长：${TimeUtils.formatDurationClock(bean.study_time * 1000L)}"
        val color2 = ForegroundColorSpan(ContextCompat.getColor(BaseApplication.context, R.color.colorPrimaryText))
        val style2 = StyleSpan(Typeface.BOLD)
        val spanText2 = SpannableString(str2)
        // Offset 6 matches this label's six-character prefix. A mismatched offset would style part
        // of the label or leave part of the value plain.
        spanText2.setSpan(color2, 6, str2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanText2.setSpan(style2, 6, str2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        itemView.tv_study_time.text = spanText2
        // The listener is replaced on every bind, so a recycled row reports the record it now
        // shows.
        itemView.btn_learn.setOnClickListener {
            onItemClick?.invoke(bean)
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself. parent only supplies
        // the layout params.
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_learn_record_detail, parent, false)
        return ViewHolder(view)

    }


}
