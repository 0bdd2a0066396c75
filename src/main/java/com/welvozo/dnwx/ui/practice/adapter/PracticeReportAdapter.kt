/*
 * Lists report sections, one per ExamReportAnswer, each showing its category_name above a nested
 * six-column grid of that section's item_list drawn by PracticeReportItemAdapter.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ExamReportAnswer

class PracticeReportAdapter(
    val context: Context?,
    val data: List<ExamReportAnswer>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return data.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_practice_report, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_item_name).text = item.category_name
        // A new child adapter and layout manager are built on every bind, so a recycled row's grid
        // shows the current section, not the one it showed last.
        val adapter = PracticeReportItemAdapter(holder.itemView.context, item.item_list)
        // Six columns: a section of 14 items fills two full rows and puts 2 in a third.
        holder.itemView.findViewById<RecyclerView>(R.id.content_rl).layoutManager =
            GridLayoutManager(holder.itemView.context, 6)
        holder.itemView.findViewById<RecyclerView>(R.id.content_rl).adapter = adapter

    }
}
