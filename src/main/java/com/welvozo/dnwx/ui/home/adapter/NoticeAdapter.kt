/*
 * Lists notices with read or unread styling and an optional multi-select mode. Selection lives in
 * two places kept in step: each bean's isSelect flag (1 or 0) and the selectedItems list, which
 * CheckBoxClickListener also edits. Every selection change calls onSelectChange with whether all
 * rows are selected. removeData then deletes the selected beans from the backing list.
 */
package com.welvozo.dnwx.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.NoticeBean

class NoticeAdapter(val context: Context?, val data: ArrayList<NoticeBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Setting the mode rebinds every row so that the checkboxes appear or hide at once.
     */
    var selectMode: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Gets true when the selected count equals the row count, so a "select all" control can follow
     * it.
     */
    var onSelectChange: ((Boolean) -> Unit)? = null
    /**
     * Must hold the same beans whose isSelect is 1; code that changes one side must change the
     * other.
     */
    internal val selectedItems = arrayListOf<NoticeBean>()
    /**
     * Returns the notice_ids in the order the notices were selected; the list is empty when
     * nothing is selected.
     */
    fun getSelectedIds(): ArrayList<String> {
        val select = arrayListOf<String>()
        selectedItems.forEach {
            select.add(it.notice_id)
        }
        return select
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Does not notify the adapter, so visible checkboxes keep their state until the next rebind.
     */
    fun clearSelection() {
        data.forEach {
            it.isSelect = 0
        }
        selectedItems.clear()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean: NoticeBean = data[position]
        val itemView = holder.itemView
        itemView.findViewById<AppCompatTextView>(R.id.tv_notice_time).text = bean.notice_time
        itemView.findViewById<AppCompatTextView>(R.id.tv_notice).text = bean.notice_content
        // Read notices get the read icon and the tertiary text color; unread ones get the unread
        // icon and the primary text color.
        if (bean.is_read) {
            itemView.findViewById<AppCompatImageView>(R.id.tip_img).setImageResource(R.drawable.ic_notice_read)
            itemView.findViewById<AppCompatTextView>(R.id.tv_notice)
                .setTextColor(ContextCompat.getColor(itemView.context, R.color.colorThirdText))
        } else {
            itemView.findViewById<AppCompatImageView>(R.id.tip_img)
                .setImageResource(R.drawable.ic_notice_unread)
            itemView.findViewById<AppCompatTextView>(R.id.tv_notice)
                .setTextColor(ContextCompat.getColor(itemView.context, R.color.colorPrimaryText))
        }
        // 控制CheckBox显示/隐藏
        itemView.findViewById<CheckBox>(R.id.checkBox).visibility = if (selectMode) View.VISIBLE else View.GONE
        // Restored from the bean because a recycled view may still carry a previous row's check
        // state.
        itemView.findViewById<CheckBox>(R.id.checkBox).isChecked = bean.isSelect == 1
        // 点击CheckBox时更新选中状态
        itemView.findViewById<CheckBox>(R.id.checkBox).setOnClickListener(
            CheckBoxClickListener(
                itemView,
                this,
                bean
            )
        )
        // In select mode, tapping the row flips the checkbox in code and then applies the same
        // bookkeeping as CheckBoxClickListener; outside select mode the tap does nothing.
        holder.itemView.setOnClickListener {
            if (selectMode) {

                itemView.findViewById<CheckBox>(R.id.checkBox).isChecked =
                    !itemView.findViewById<CheckBox>(R.id.checkBox).isChecked
                if (itemView.findViewById<CheckBox>(R.id.checkBox).isChecked) {
                    bean.isSelect = 1
                    selectedItems.add(bean)
                } else {
                    bean.isSelect = 0
                    selectedItems.remove(bean)
                }
                onSelectChange?.invoke(selectedItems.size == data.size)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_notice, parent, false)
        return NoticeAdapter.ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Rebuilds the selection from scratch, so rows are never added twice. Selecting all of 5 rows
     * gives 5 entries and a callback with true.
     */
    fun selectAll(selected: Boolean) {
        selectedItems.clear()

        if (selected) {
            data.forEach {
                it.isSelect = 1
                selectedItems.add(it)
            }
        } else {
            data.forEach {
                it.isSelect = 0
            }
            selectedItems.clear()
        }
        onSelectChange?.invoke(selectedItems.size == data.size)
        /**
         * Rebinding applies the new isSelect values to the visible checkboxes.
         */
        notifyDataSetChanged()
    }

    /**
     * The backing list passed to the constructor is changed here, so its owner sees the removals
     * too.
     */
    fun removeData() {
        selectedItems.forEach {
            data.remove(it)
        }
        notifyDataSetChanged()
        // Cleared after the removal loop, which iterates over this list.
        selectedItems.clear()
    }
}
