/*
 * Lists practice topics, showing each one's name and question count with three buttons. Each
 * button reports the topic to listener with its own action code. The owner sets listener after
 * construction; until it is set, taps do nothing.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.IntellectPractice

class IntellectPracticeAdapter(val context: Context?,val data: List<IntellectPractice>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The action code is 1 for btn_exam, 2 for btn_practice and 3 for btn_see, passed with the
     * topic's name, point_id and subject_id.
     */
    var listener:((type:Int,title:String,point_ids:String,subject_id:String)->Unit)?=null

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_intellect_practice, parent, false)
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_title).text = item.name
        // The count is wrapped in fixed Chinese text, so total_count 12 shows "题数：12道". The
        // SuppressLint annotation covers this concatenated text.
        itemView.findViewById<TextView>(R.id.tv_content).text = "题数："+item.total_count+"道"
        // Handlers are set again on every bind, so a recycled row's buttons report the topic now
        // shown, not the one it first displayed.
        itemView.findViewById<AppCompatButton>(R.id.btn_exam).setOnClickListener {
            listener?.invoke(1,item.name,item.point_id,item.subject_id)
        }

        itemView.findViewById<AppCompatButton>(R.id.btn_practice).setOnClickListener {
            listener?.invoke(2,item.name,item.point_id,item.subject_id)
        }

        itemView.findViewById<AppCompatButton>(R.id.btn_see).setOnClickListener {
            listener?.invoke(3,item.name,item.point_id,item.subject_id)
        }

    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
