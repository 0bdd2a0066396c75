/*
 * Binds a mutable list of PracticeCollect groups to item_collect_practice rows, showing each
 * group's name with its total and wrong-answer counts. Both row buttons report to one shared
 * callback. Rows are read from data by position, so changes to the list appear only after the
 * owner notifies the adapter.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.PracticeCollect

//题册练习 错题
class PracticeErrorAdapter(val context: Context?,
                           val data: MutableList<PracticeCollect>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read when a button is clicked, not when the row is bound, so a listener set after binding
     * still receives clicks; while it is null, clicks do nothing.
     */
    var clickListener: ((content: String, value: String) -> Unit)? = null
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        (holder.itemView.findViewById(R.id.tv_title) as AppCompatTextView).text =bean.name
        (holder.itemView.findViewById(R.id.tv_content) as AppCompatTextView).text ="共${bean.total_count}道题,【做错${bean.collect_count}道题】"
        (holder.itemView.findViewById(R.id.btn_exam) as AppCompatButton).text ="解析"
        (holder.itemView.findViewById(R.id.btn_exam) as AppCompatButton).setOnClickListener {
            // The 解析 button sends an empty first argument while btn_practice sends the name, and
            // that is how the listener tells the two apart: a group named A with value "7" gives
            // ("", "7") or ("A", "7").
            clickListener?.invoke("", bean.value)
        }
        (holder.itemView.findViewById(R.id.btn_practice) as AppCompatButton).setOnClickListener {
            clickListener?.invoke(bean.name, bean.value)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_collect_practice, parent, false)
        return ViewHolder(itemView)
    }
}
