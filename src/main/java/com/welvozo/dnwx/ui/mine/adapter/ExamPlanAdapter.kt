/*
 * Fills a fixed six-row exam timeline list without any data source. getItemViewType makes
 * positions 0 and 4 time rows (type 0) and every other position a content row (type 1).
 * onCreateViewHolder inflates the matching layout and holder for each type, and onBindViewHolder
 * then styles rows purely by their position.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.welvozo.dnwx.R

/**
 * desc   : 考试安排适配器
 */
class ExamPlanAdapter(val context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The count is fixed, so positions 0 to 5 are the only ones the other methods ever receive.
     */
    override fun getItemCount(): Int {
        return 6
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ExamPlanTimeHolder) {
            val itemView = holder.itemView
            // Only the first time row hides its top_view, so nothing is drawn above the start of
            // the timeline; the time row at position 4 keeps it.
            if (position == 0)
                itemView.findViewById<View>(R.id.top_view).visibility = View.INVISIBLE
        } else if (holder is ExamPlanContentHolder) {
            val itemView = holder.itemView
            // Content rows 2 and 3 switch to the nor icon and background and hide the tip, while
            // rows 1 and 5 keep the layout's defaults.
            if (position == 2 || position == 3) {
                itemView.findViewById<AppCompatImageView>(R.id.img_sel).setImageResource(R.drawable.ic_exam_plan_item_nor)
                itemView.findViewById<RelativeLayout>(R.id.right_ly).setBackgroundResource(R.drawable.ic_exam_plan_item_bg_nor)
                itemView.findViewById<AppCompatTextView>(R.id.tv_tip).visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_exam_plan_time, parent, false)
            ExamPlanTimeHolder(view)
        } else {
            val view =
                    LayoutInflater.from(context).inflate(R.layout.item_exam_plan_content, parent, false)
            ExamPlanContentHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 || position == 4) 0 else 1
    }

    class ExamPlanTimeHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ExamPlanContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
