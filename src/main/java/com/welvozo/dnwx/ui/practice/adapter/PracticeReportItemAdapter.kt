/*
 * Draws each ExamItemAnswer as a numbered cell whose text is topic_no and whose background
 * drawable and text color are chosen from its state. PracticeReportAdapter places these cells in a
 * six-column grid.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ExamItemAnswer

class PracticeReportItemAdapter(
    val context: Context?,
    val data: List<ExamItemAnswer>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return data.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_practice_report_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position must lie within data; the list is read as passed, so changes to it appear only
        // after the owner notifies the adapter.
        val item = data[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_num).text = item.topic_no
        // States 1 to 4 each set one background and text-color pair; 3 and 4 share white text and
        // differ only in the drawable. Any other state sets nothing, so the view keeps the
        // drawable and color it had, which for a recycled cell may come from another item.
        when (item.state) {
            1 -> {
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_num).background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.shape_grey_white_round)
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_num).setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorThirdText))
            }
            2 -> {
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_num).background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.shape_light_green_round)
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_num).setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_green))
            }
            3 -> {
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_num).background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.shape_green_round)
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_num).setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_white))
            }
            4 -> {
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_num).background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.shape_pink_round)
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_num).setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_white))
            }
        }
    }
}
