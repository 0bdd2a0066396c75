/*
 * Shows each PracticeTypeBean as a checkbox labelled category_name and checked when select is 1,
 * and keeps selectedValues as the chosen category_value strings. selectAll and clearSelection
 * rewrite both the list and every bean's select flag, while single clicks, through
 * CheckBoxClickListener, change only the list.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.PracticeTypeBean

class PracticeTypeAdapter(
        val context: Context?,
        val data: ArrayList<PracticeTypeBean>
) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts empty even if beans arrive with select 1, so it matches the checkboxes only after
     * selectAll, clearSelection or clicks.
     */
    private val selectedValues = ArrayList<String>()
    var onSelectChangedListener: (() -> Unit)? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return data.size
    }

    fun selectAll() {
        selectedValues.clear()
        data.forEach {
            selectedValues.add(it.category_value)
            it.select = 1
        }
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedValues.clear()
        data.forEach {
            it.select = 0
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_practice_type, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        holder.itemView.findViewById<CheckBox>(R.id.item_cb).text = item.category_name
        holder.itemView.findViewById<CheckBox>(R.id.item_cb).isChecked = item.select == 1
        holder.itemView.findViewById<CheckBox>(R.id.item_cb).setOnClickListener(CheckBoxClickListener(holder.itemView,this,item))
    }

    /**
     * Returns the live list, not a copy; CheckBoxClickListener adds and removes through it.
     */
    fun getSelectedValues(): MutableList<String> {
        return selectedValues
    }
}
