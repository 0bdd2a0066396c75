/*
 * Supplies a RecyclerView with a constant number of explanation rows, each inflated once per
 * holder and then never touched by binding, so what shows is whatever the layout itself contains.
 */
package com.welvozo.dnwx.ui.integral.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R

/**
 * 抽奖说明; rows are inflated from item_luck_draw_explain and binding leaves each row as inflated.
 */
class LuckDrawExplainAdapter(val context: Context?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The parent is passed only for layout params; attachToRoot false leaves adding the row to
     * RecyclerView.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_luck_draw_explain, parent, false))

    /**
     * Always 3, so three rows show no matter how this adapter is used.
     */
    override fun getItemCount(): Int = 3

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
