/*
 * Shows chapter practice and mock exam records as a list. Each row shows the title, difficulty,
 * exam time and done/total progress. The practice button's label and styling depend on
 * `operate_type`: 0 means start, 1 means continue, and any other value means redo, which is also
 * the only case that shows the bottom layout. Taps are passed to the hosting screen through the
 * two callbacks, except the report button, which opens `ExamReportActivity` directly with the
 * record's `sheet_id`.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.PracticeRecord
import com.welvozo.dnwx.ui.practice.activity.ExamReportActivity

/**
 * Description：章节练习/模拟(强化)  列表适配器
 */
class ZLMPracticeAdapter(val context: Context?, val data: MutableList<PracticeRecord>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Arguments: record name, `paper_id`, `exam_minute`, and the question number to start from.
     */
    var onPracticeClick: ((String, String, Int,Int ) -> Unit)? = null
    /**
     * Receives the record's `sheet_id`.
     */
    var onAnalysisClick: ((String) -> Unit)? = null


    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val record = data[position]
        holder.itemView.apply {
            findViewById<AppCompatTextView>(R.id.tv_title)
                .text = record.name

            findViewById<AppCompatTextView>(R.id.tv_difficulty)
                .text = "试卷难度：${record.difficult_degree}"

            findViewById<AppCompatTextView>(R.id.tv_time)
                .text = "考试时间：${record.exam_minute}分钟"

            findViewById<AppCompatTextView>(R.id.tv_speed)
                .text = "${record.done_count}/${record.total_count}"

            // Every branch sets the same five properties: text, alpha, text colour, background and
            // bottom layout visibility. This ensures a recycled row never keeps styling left over
            // from a different state.
            when(record.operate_type){
                // "做题" (do questions) is for a paper that has not been started. It uses full
                // opacity and the login-button shape.
                0->{
                    findViewById<AppCompatButton>(R.id.btn_practice)
                        .text = "做题"
                    findViewById<AppCompatButton>(R.id.btn_practice)
                        .alpha = 1F
                    findViewById<AppCompatButton>(R.id.btn_practice)
                        .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_white))
                    findViewById<LinearLayout>(R.id.bottom_ly)
                        .visibility = View.GONE
                    findViewById<AppCompatButton>(R.id.btn_practice)
                        .background =  ContextCompat.getDrawable(holder.itemView.context, R.drawable.shape_login_btn)
                }
                // "继续" (continue) uses the same shape, dimmed to 0.8 alpha.
                1->{
                    findViewById<AppCompatButton>(R.id.btn_practice)
                        .text = "继续"
                    findViewById<AppCompatButton>(R.id.btn_practice)
                        .alpha = 0.8F
                    findViewById<AppCompatButton>(R.id.btn_practice)
                        .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_white))
                    findViewById<LinearLayout>(R.id.bottom_ly)
                        .visibility = View.GONE
                    findViewById<AppCompatButton>(R.id.btn_practice).background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.shape_login_btn)
                }
                else ->{
                    // "重做" (redo) is the fallback for any other value. It uses theme-coloured text
                    // and the quiz-button shape, and it reveals the bottom layout.
                    findViewById<AppCompatButton>(R.id.btn_practice)
                        .text = "重做"
                    findViewById<AppCompatButton>(R.id.btn_practice)
                        .alpha = 1F
                    findViewById<AppCompatButton>(R.id.btn_practice)
                        .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_theme))
                    findViewById<LinearLayout>(R.id.bottom_ly)
                        .visibility = View.VISIBLE
                    findViewById<AppCompatButton>(R.id.btn_practice).background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.shape_course_quiz_btn)

                }
            }

        }

        // Listeners are reassigned on every bind, so each one captures the record at the current
        // position. Only a record in progress resumes from `last_topic_no`. For example, type 1
        // with `last_topic_no` 7 passes 7, while types 0 and 2 always pass 0.
        holder.itemView.findViewById<AppCompatButton>(R.id.btn_practice).setOnClickListener {

            if (record.operate_type==1){
                onPracticeClick?.invoke(record.name, record.paper_id, record.exam_minute,record.last_topic_no)
            }else{
                onPracticeClick?.invoke(record.name, record.paper_id, record.exam_minute,0)

            }
        }

        holder.itemView.findViewById<AppCompatTextView>(R.id.btn_analysis).setOnClickListener {
            onAnalysisClick?.invoke(record.sheet_id)
        }

        // Unlike analysis, the report button does not go through a callback. It launches the
        // report screen itself using the row view's context.
        holder.itemView.findViewById<AppCompatTextView>(R.id.btn_report).setOnClickListener {
            ExamReportActivity.launch(holder.itemView.context, record.sheet_id)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_zj_ln_mn_practice, parent, false)
        )
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
