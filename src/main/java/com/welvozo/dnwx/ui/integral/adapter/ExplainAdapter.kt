/*
 * Binds each ExplainBean from the given list to a card inflated from item_integral_explain,
 * setting the title, content and tip text on every bind.
 */
package com.welvozo.dnwx.ui.integral.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.integral.activity.IntegralExplainActivity

/**
 * 积分说明: one card per question; the tip line shows only when the bean has one.
 */
class ExplainAdapter(val context: Context?, val data: List<IntegralExplainActivity.ExplainBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_integral_explain, parent, false))

    /**
     * One card per bean, so an empty list shows no cards.
     */
    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        // Views are looked up on each bind, because the holder keeps no references to them.
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_title).text = bean.title
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_content).text = bean.content
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_tip).apply {
            text = bean.tip
            // Visibility is set in both directions because recycled cards keep the previous bean's
            // state. A null tip hides the line.
            visibility = if (bean.tip == null) View.GONE else View.VISIBLE
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
