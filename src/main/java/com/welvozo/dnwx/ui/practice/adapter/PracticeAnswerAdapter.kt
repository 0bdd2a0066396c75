/*
 * Shows an answer sheet as a list of groups, each row holding the group's type name above a
 * six-column grid of topic cells drawn by PracticeAnswerItemAdapter. isShow is handed unchanged to
 * every grid. A tap in any grid comes back up through the inner adapter's listener to
 * itemClickListener, together with that group's topic_type.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.AnswerSheetBean
import kotlinx.android.synthetic.main.item_pop_practice_answer.view.*

class PracticeAnswerAdapter(val context: Context?, val data: List<AnswerSheetBean>, private val isShow: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Gets the tapped group's topic_type and the topic number sent up from the grid; only
    // setClickListener can assign it.
    var itemClickListener: ((Int, Int) -> Unit)? = null
        private set

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val answerSheetBean = data[position]
        // Lazy on a local, so it is built at its first use below, and every bind still creates a
        // fresh inner adapter.
        val mAdapter by lazy {
            PracticeAnswerItemAdapter(context, answerSheetBean.topic_list, isShow)
        }
        holder.itemView.apply {
            tv_item_name.text = answerSheetBean.topic_type_name
            // Six columns, so a group of 14 topics fills rows of 6, 6 and 2.
            content_rl.layoutManager = GridLayoutManager(context, 6)
            // The inner lambda's parameter is the topic number passed by
            // PracticeAnswerItemAdapter, not a row index, and it shadows this method's position.
            content_rl.adapter = mAdapter
            //监听器绑定
            mAdapter.setClickListener {position ->
                itemClickListener?.invoke(answerSheetBean.topic_type, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_pop_practice_answer, parent, false)
        return ViewHolder(view)
    }

    fun setClickListener(listener: ((Int, Int) -> Unit)?) {
        this.itemClickListener = listener
    }
}
