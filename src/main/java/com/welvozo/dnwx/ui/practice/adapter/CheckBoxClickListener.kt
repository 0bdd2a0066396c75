/*
 * Keeps a PracticeTypeAdapter's selected-value list in step with one row's checkbox, adding or
 * removing that row's category_value after each click.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.view.View
import android.widget.CheckBox
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.PracticeTypeBean

internal class CheckBoxClickListener constructor(private val itemView: View,private val adapter: PracticeTypeAdapter,private val bean: PracticeTypeBean) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (itemView.findViewById<CheckBox>(R.id.item_cb).isChecked) {
            adapter.getSelectedValues().add(bean.category_value)
            // Only additions fire the adapter's callback; unchecking removes the value silently.
            adapter.onSelectChangedListener?.invoke()
        } else adapter.getSelectedValues().remove(bean.category_value)
    }

}
