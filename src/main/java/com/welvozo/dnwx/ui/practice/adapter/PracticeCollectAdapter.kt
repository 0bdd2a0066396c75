/*
 * Lists collected-question groups with their counts and two buttons. Both buttons report the
 * group's value through listener. The first argument tells them apart: the analysis button carries
 * an empty string and the practice button carries the group name.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.PracticeCollect
import kotlinx.android.synthetic.main.item_collect_practice.view.*

class PracticeCollectAdapter(val context: Context?, val data: List<PracticeCollect>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Gets a name or an empty string, then the group's value; set only through setClickListener.
    var listener: ((String, String) -> Unit)? = null
        private set

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mData = data[position]
        holder.itemView.apply {
            tv_title.text = mData.name
            // With total_count 20 and collect_count 5 this reads 共20道题,【5道收藏】.
            tv_content.text = "共${mData.total_count}道题,【${mData.collect_count}道收藏】"
            btn_exam.text = "解析"
            btn_exam.setOnClickListener {
                listener?.invoke("", mData.value)
            }
            btn_practice.setOnClickListener {
                listener?.invoke(mData.name, mData.value)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_collect_practice, parent, false)
        return ViewHolder(view)
    }

    fun setClickListener(listener: ((String, String) -> Unit)?) {
        this.listener = listener
    }
}
