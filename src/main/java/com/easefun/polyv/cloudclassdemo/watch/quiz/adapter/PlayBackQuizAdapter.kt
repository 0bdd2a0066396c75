/*
 * Binds each question in data to a row with its text, its latest reply or a placeholder, its
 * answer count and its update time, and reports taps through onItemClickListener.
 */
package com.easefun.polyv.cloudclassdemo.watch.quiz.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.easefun.polyv.cloudclassdemo.R
import com.easefun.polyv.cloudclassdemo.bean.BackQuizList
import kotlinx.android.synthetic.main.item_play_back_quiz.view.*

class PlayBackQuizAdapter(
    val context: Context?,
    val data: MutableList<BackQuizList>
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Receives the tapped question; while it is null, taps do nothing.
    var onItemClickListener: ((BackQuizList) -> Unit)? = null

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        with(holder.itemView) {
            tv_ask.text = item.question_content
            // A question with no reply shows the fixed placeholder text.
            if (item.feedback_content == null ) {
                tv_answer.text = "暂无回复"
            } else {
                tv_answer.text = item.feedback_content
            }
            tv_answer_num.text = "全部${item.feedback_count}个回答"
            // The shown time is the reply time when there is one, otherwise the question time,
            // placed after a label and a tab.
            if (item.feedback_time == null) {
                tv_time.text = "更新于\t" + item.question_time
            } else {
                tv_time.text = "更新于\t" + item.feedback_time
            }
        }
        // Set again on every bind so that a recycled row reports the item it now shows.
        holder.itemView.setOnClickListener {
            onItemClickListener?.invoke(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_play_back_quiz, parent ,false)
        return ViewHolder(view)
    }
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
