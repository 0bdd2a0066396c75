/*
 * Shows a row of text tabs, one per string in data, and tracks one selected position, drawn by
 * setting the tab TextView's selected state. A tap reports its position to onTabSelectedListener,
 * then makes it selected and redraws every tab. setSelectedPosition changes the selection from
 * outside with two item refreshes. A bind whose first payload is selectPayload marks that tab
 * selected without rebinding its text.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R

//记录 tab
class PracticeRecordTabAdapter(
    val context: Context?,
    val data: List<String>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // payload that marks the bound tab as selected
    val selectPayload = 101
    /**
     * Starts at 0, so the first tab is drawn selected before any tap or call.
     */
    private var selectedPosition = 0
    var onTabSelectedListener: ((Int) -> Unit)? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Rebinds the old and new positions, so the selected state is drawn only at the new one.
     */
    fun setSelectedPosition(position: Int) {
        val oldPosition = selectedPosition
        this.selectedPosition = position
        notifyItemChanged(oldPosition)
        notifyItemChanged(selectedPosition)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Only the first payload is checked, and any value other than the Int selectPayload
            // leaves the view unchanged.
            if (payloads[0] is Int) {
                if (payloads[0] == selectPayload) {
                    holder.itemView.findViewById<TextView>(R.id.tv_tab).isSelected = true
                    selectedPosition = position
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_practice_tab, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_tab).text = data[position]
        holder.itemView.findViewById<TextView>(R.id.tv_tab).isSelected = position == selectedPosition
        holder.itemView.setOnClickListener {
            onTabSelectedListener?.invoke(position)
            selectedPosition = position
            // Rebinds every tab, because the old selection was overwritten above and cannot be
            // refreshed on its own.
            notifyDataSetChanged()
        }
    }
}
