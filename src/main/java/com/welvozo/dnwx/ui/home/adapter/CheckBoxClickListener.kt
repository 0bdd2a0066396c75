/*
 * Keeps a notice row's bean and the adapter's shared selection list in step with that row's
 * checkbox, then reports to the adapter's callback whether the selection now covers every row.
 */
package com.welvozo.dnwx.ui.home.adapter

import android.view.View
import android.widget.CheckBox

import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.NoticeBean

internal class CheckBoxClickListener(
    private val itemView: View,
    private val adapter: NoticeAdapter,
    private val bean: NoticeBean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (itemView.findViewById<CheckBox>(R.id.checkBox).isChecked) {
            bean.isSelect = 1
            adapter.selectedItems.add(bean)
        } else {
            bean.isSelect = 0
            adapter.selectedItems.remove(bean)
        }
        // True only when the counts match, for example 3 of 3 rows selected; 2 of 3 gives false.
        adapter.onSelectChange?.invoke(adapter.selectedItems.size == adapter.data.size)
    }
}
