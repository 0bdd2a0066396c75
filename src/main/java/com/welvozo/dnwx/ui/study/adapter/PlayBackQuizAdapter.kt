/*
 * Shows playback questions, one per row, with the latest answer or a "暂无回复" placeholder, the
 * answer count and an update time. The time uses feedback_time when it is present and otherwise
 * falls back to question_time. Tapping anywhere on a row passes that question to onItemClick.
 */
package com.welvozo.dnwx.ui.study.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.BackQuizList

class PlayBackQuizAdapter(val context: Context?, val data: List<BackQuizList>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onItemClick: ((BackQuizList) -> Unit)? = null

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val onItemQuiz = data[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_ask).text =
            onItemQuiz.question_content
        // A question with no feedback_content shows the placeholder instead of an empty answer.
        if (onItemQuiz.feedback_content == null) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_answer).text = "暂无回复"
        } else {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_answer).text =
                onItemQuiz.feedback_content
        }
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_answer_num).text =
            "全部" + onItemQuiz.feedback_count + "个回答"
        // Once an answer exists, its time replaces the time the question was asked.
        if (onItemQuiz.feedback_time == null) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_time).text =
                "更新于\t" + onItemQuiz.question_time
        } else {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_time).text =
                "更新于\t" + onItemQuiz.feedback_time
        }

        // The divider is hidden only under the last row. It is set visible again otherwise,
        // because a recycled view may have been the last row before.
        if (position == data.size - 1){
            holder.itemView.findViewById<View>(R.id.view_line).visibility = View.GONE
        } else {
            holder.itemView.findViewById<View>(R.id.view_line).visibility = View.VISIBLE
        }
        // The listener is replaced on every bind, so a recycled row reports its current question
        // rather than one from an earlier bind.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onItemClick?.invoke(onItemQuiz)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_play_back_quiz, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
