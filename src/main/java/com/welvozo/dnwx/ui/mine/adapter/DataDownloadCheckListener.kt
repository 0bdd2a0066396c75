/*
 * Handles a tap on a download row's checkbox. It copies the already toggled checked state into
 * is_select, adds the bean to or removes it from the adapter's shared selection, and tells
 * selectAllListener whether every selectable row is now selected.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.view.View
import android.widget.CheckBox
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.DataDownloadBean

class DataDownloadCheckListener(private val itemView: View, private val adapter: DataDownloadAdapter, private val bean: DataDownloadBean) : View.OnClickListener {
    override fun onClick(v: View?) {
        bean.is_select = itemView.findViewById<CheckBox>(R.id.checkBox).isChecked
        if (bean.is_select) {
            if (bean.play_code != null) adapter.getSelectedItems().add(bean)
        } else adapter.getSelectedItems().remove(bean)
        // "All selected" means the selection size equals the number of selectable rows.
        if (adapter.getSelectedItems().size == adapter.data.count { adapter.isSelectable(it) }) adapter.getSelectAllListener()?.invoke(true)
        else adapter.getSelectAllListener()?.invoke(false)
    }
}
