/*
 * Lists practice records, each with a progress fraction and an action button whose label and style
 * depend on operate_type. Every user action goes through a single onActionListener callback. The
 * first argument is a type code: operate_type for the main button, or 3 for analysis and 4 for
 * report. Analysis and report pass the record's sheet_id and zeros for the numeric fields. The
 * main button passes paper_id with the paper type, last topic number and exam minutes.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.PracticeRecord
import kotlinx.android.synthetic.main.item_practice_record.view.*

class PracticeRecordAdapter(val context: Context?, val data: List<PracticeRecord>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Receives type, id, name, paper type, last topic number and exam minutes. Callers must branch
    // on type to know whether the id is a paper_id or a sheet_id.
    private var onActionListener: ((type: Int, paper_id: String, name: String, paper_type: Int, last_topic_no: Int, exam_minute: Int) -> Unit)? = null

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val bean = data[position]

        itemView.tv_time.text = bean.time
        itemView.tv_title.text = bean.name
        // Shows the total practice duration after a fixed label.
        itemView.tv_practice_time.text = "做题时长：${bean.total_time}"

        val finishCount = bean.done_count.toString()
        val totalCount = bean.total_count.toString()

        // Only the finished count is colored. For example, done_count 3 and total_count 10 give
        // "3/10", with the span covering index 0 to 1, which is just "3".
        val span = SpannableString("${finishCount}/${totalCount}")
        span.setSpan(ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.color_blue)), 0, finishCount.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        itemView.tv_speed.text = span

        // 0 shows a "做题" start button. 1 shows a dimmed "继续" continue button at alpha 0.7. Any
        // other value shows a "重做" redo button in the theme color and reveals the bottom bar. The
        // first two branches also reset alpha, color, background and bar visibility, because
        // recycled rows may still carry the redo styling.
        when (bean.operate_type) {
            0 -> {
                itemView.btn_practice.text = "做题"
                itemView.btn_practice.alpha = 1.0f
                itemView.btn_practice.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_white))
                itemView.btn_practice.background = ContextCompat.getDrawable(itemView.context, R.drawable.shape_login_btn)
                itemView.bottom_ly.visibility = View.GONE
            }
            1 -> {
                itemView.btn_practice.text = "继续"
                itemView.btn_practice.alpha = 0.7f
                itemView.btn_practice.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_white))
                itemView.btn_practice.background = ContextCompat.getDrawable(itemView.context, R.drawable.shape_login_btn)
                itemView.bottom_ly.visibility = View.GONE
            }
            else -> {
                itemView.btn_practice.text = "重做"
                itemView.btn_practice.alpha = 1.0f
                itemView.btn_practice.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_theme))
                itemView.bottom_ly.visibility = View.VISIBLE
                itemView.btn_practice.background = ContextCompat.getDrawable(itemView.context, R.drawable.shape_course_quiz_btn)

                // These listeners are attached only in this branch. The other branches hide
                // bottom_ly, so the analysis and report buttons can only be tapped on redo rows.
                itemView.btn_analysis.setOnClickListener {
                    onActionListener?.invoke(3, bean.sheet_id, bean.name, 0, 0, 0)
                }
                itemView.btn_report.setOnClickListener {
                    onActionListener?.invoke(4, bean.sheet_id, bean.name, 0, 0, 0)
                }
            }
        }

        itemView.btn_practice.setOnClickListener {
            // Passes operate_type as the type, so the caller gets 0, 1 or whatever other value the
            // record holds, always with paper_id rather than sheet_id.
            onActionListener?.invoke(bean.operate_type, bean.paper_id, bean.name, bean.paper_type, bean.last_topic_no, bean.exam_minute)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_practice_record, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setOnActionListener(onActionListener: ((type: Int, paper_id: String, name: String, paper_type: Int, last_topic_no: Int, exam_minute: Int) -> Unit)?) {
        this.onActionListener = onActionListener
    }

    fun getOnActionListener(): ((type: Int, paper_id: String, name: String, paper_type: Int, last_topic_no: Int, exam_minute: Int) -> Unit)? {
        return onActionListener
    }
}
