/*
 * Gives a RecyclerView a constant number of task rows; holders are plain wrappers around the
 * inflated layout, and nothing is bound, clicked or stored per position.
 */
package com.welvozo.dnwx.ui.integral.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R

/**
 * 积分任务; rows are inflated from item_integral_task and binding leaves each row as inflated.
 */
class MyIntegralTaskAdapter(val context: Context?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * attachToRoot is false because RecyclerView adds each item view itself; parent only supplies
     * layout params.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_integral_task, parent, false))

    /**
     * Hard-coded 4, independent of any task data.
     */
    override fun getItemCount(): Int = 4

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
