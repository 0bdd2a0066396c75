/*
 * Handles a tap on a row's check box in CollectInformationAdapter: it updates the item flag and
 * the adapter's shared selection from the box's new state, then reports whether all rows are
 * selected.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.view.View
import android.widget.CheckBox
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CollectInformation

internal class CollectInformationCheckListener(
    private val itemView: View,
    private val adapter: CollectInformationAdapter,
    private val item: CollectInformation
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val checkBox = itemView.findViewById<CheckBox>(R.id.checkBox)
        // The check box has already toggled itself when onClick runs, so isChecked is the new
        // state.
        if (checkBox.isChecked) {
            item.isSelect = 1
            adapter.getSelectedItems().add(item)
        } else {
            item.isSelect = 0
            adapter.getSelectedItems().remove(item)
        }
        adapter.getSelectionListener()?.invoke(adapter.getSelectedItems().size == adapter.data.size) // 更新全选状态
    }
}
