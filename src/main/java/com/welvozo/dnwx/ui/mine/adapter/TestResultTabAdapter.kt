/*
 * Shows a horizontal strip of string tabs with exactly one drawn as selected, using the selected
 * background, the primary text colour and 15sp text instead of 14sp. selectedPosition starts at 0
 * and can change in three ways. A row click does a full rebind of every row. setSelectedPosition
 * rebinds only the old and new rows. A partial bind carrying getTabPayload styles one row as
 * selected without touching any other row.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.BaseApplication
import com.welvozo.dnwx.R
import kotlinx.android.synthetic.main.item_test_result_tab.view.*

/**
 * 测试成绩tab
 */
class TestResultTabAdapter(
    val context: Context?,
    val data: List<String>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Receives the clicked position before the selection moves to that tab.
    var onTabClickListener: ((Int) -> Unit)? = null
    private var selectedPosition = 0
    // The marker a caller passes as the payload to notifyItemChanged so that the payload path
    // below handles the bind.
    private val tabPayload = 101

    // Without a payload this triggers a full bind of the previous and new rows, which then compare
    // against selectedPosition and draw themselves as unselected or selected.
    fun setSelectedPosition(position: Int) {
        val oldPosition = selectedPosition
        selectedPosition = position
        notifyItemChanged(oldPosition)
        notifyItemChanged(selectedPosition)
    }

    fun getTabPayload(): Int {
        return tabPayload
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Without a payload the full bind runs, and it styles the row from selectedPosition.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else if (payloads[0] is Int) {
            // Int payloads other than tabPayload, and payloads of other types, are ignored, so the
            // row keeps its current look.
            if (payloads[0] as Int == tabPayload) {
                holder.itemView.tv_tab.setBackgroundResource(R.drawable.ic_test_results_tab_sel)
                holder.itemView.tv_tab.setTextColor(
                    ContextCompat.getColor(
                        BaseApplication.context,
                        R.color.colorPrimaryText
                    )
                )
                holder.itemView.tv_tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f)
                // This path only restyles this row, so a previously selected row stays drawn as
                // selected until it is rebound.
                selectedPosition = position
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemV: View =
            LayoutInflater.from(context).inflate(R.layout.item_test_result_tab, parent, false)
        return ViewHolder(itemV)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder.itemView) {
            val view = tv_tab
            view.text = data[position]
            // Both branches set the background, colour and size, so recycled rows never keep the
            // selected style.
            if (position == selectedPosition) {
                holder.itemView.tv_tab.setBackgroundResource(R.drawable.ic_test_results_tab_sel)
                tv_tab.setTextColor(
                    ContextCompat.getColor(
                        BaseApplication.context,
                        R.color.colorPrimaryText
                    )
                )
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f)
            } else {
                holder.itemView.tv_tab.setBackgroundResource(R.drawable.ic_test_results_tab_nor)
                tv_tab.setTextColor(
                    ContextCompat.getColor(
                        BaseApplication.context,
                        R.color.colorThirdText
                    )
                )
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
            }
        }
        holder.itemView.setOnClickListener {
            // The listener runs while selectedPosition still holds the previous tab, then every
            // row is rebound against the new one.
            onTabClickListener?.invoke(position)
            selectedPosition = position
            notifyDataSetChanged()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
