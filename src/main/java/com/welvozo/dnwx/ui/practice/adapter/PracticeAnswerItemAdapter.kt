/*
 * Draws one grid cell per topic, showing its number and a mark flag. The cell's style is chosen in
 * three passes, each able to override the one before: answered or not, then right or wrong, then
 * whether the topic is the current one given by isShow. A tap reports the topic number, not the
 * adapter position, to clickListener.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.TopicList
import kotlinx.android.synthetic.main.item_pop_practice_answer_item.view.*

class PracticeAnswerItemAdapter(val context: Context?, val data: List<TopicList>, private val isShow: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Receives the topic number of the tapped cell; assigned only through setClickListener.
    var clickListener: ((Int) -> Unit)? = null
        private set
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val topicList = data[position]
        holder.itemView.apply {

            tv_num.text = topicList.topic_no.toString()
            //显示是否标记过此题
            mark_view.visibility = if (topicList.is_mark) View.VISIBLE else View.GONE
            //是否选中答案
            if (topicList.is_answer.isEmpty()) {
                // An empty is_answer means no answer was chosen, so the cell gets the grey outline
                // style; otherwise it gets the light green one.
                tv_num.background = ContextCompat.getDrawable(context, R.drawable.shape_grey_white_round)
                tv_num.setTextColor(ContextCompat.getColor(context, R.color.colorThirdText))
            } else {
                tv_num.background = ContextCompat.getDrawable(context, R.drawable.shape_light_green_round)
                tv_num.setTextColor(ContextCompat.getColor(context, R.color.color_green))
            }
            //是否显示是否回答正确答案
            if (topicList.is_correct != null) {
                // A null is_correct leaves the answered or unanswered style in place; a value
                // replaces it with solid green for right or pink for wrong.
                if (topicList.is_correct) {
                    tv_num.background = ContextCompat.getDrawable(context, R.drawable.shape_green_round)
                    tv_num.setTextColor(ContextCompat.getColor(context, R.color.color_white))
                } else {
                    tv_num.background = ContextCompat.getDrawable(context, R.drawable.shape_pink_round)
                    tv_num.setTextColor(ContextCompat.getColor(context, R.color.color_white))
                }
            }
            //是否是当前题目
            if (topicList.topic_no == isShow) {
                // Runs last, so it wins: a topic answered correctly whose number equals isShow
                // still shows grey.
                tv_num.background = ContextCompat.getDrawable(context, R.drawable.shape_grey_round)
                tv_num.setTextColor(ContextCompat.getColor(context, R.color.colorThirdText))
            }
            //监听器绑定
            holder.itemView.setOnClickListener {
                // Passes topic_no rather than position, so callers get the same number shown in
                // tv_num.
                clickListener?.invoke(topicList.topic_no.toInt())
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_pop_practice_answer_item, parent, false)
        return ViewHolder(view)
    }

    fun setClickListener(listener: ((Int) -> Unit)?) {
        this.clickListener = listener
    }


}
