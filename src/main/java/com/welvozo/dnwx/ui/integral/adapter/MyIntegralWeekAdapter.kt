/*
 * Labels seven week cells by prefixing 周 to the character of days at each position, with the row
 * count taken from that same string so labels and count cannot drift apart.
 */
package com.welvozo.dnwx.ui.integral.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R

/**
 * 一周签到: one cell per day of the week, Monday first.
 */
class MyIntegralWeekAdapter(val context: Context?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each character is one label; getItemCount reads its length, so editing this string also
     * changes how many cells appear.
     */
    private val days = "一二三四五六日"

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_integral_week, parent, false))

    override fun getItemCount(): Int = days.length

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The text view is looked up on every bind instead of cached in the holder; position 0
        // yields 周一 and position 6 yields 周日.
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_week).text = "周${days[position]}"
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
