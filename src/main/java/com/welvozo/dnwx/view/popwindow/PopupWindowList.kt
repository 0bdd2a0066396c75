package com.welvozo.dnwx.view.popwindow

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import com.app.utils.DensityUtils

/**
 * A small list of text actions shown next to an anchor view.
 */
class PopupWindowList(private val context: Context) {
    private val popup = ListPopupWindow(context)
    private var items: List<String> = emptyList()
    private var itemClickListener: ((AdapterView<*>, View, Int, Long) -> Unit)? = null

    init {
        popup.width = DensityUtils.dp2px(120f)
        popup.setOnItemClickListener { parent, view, position, id -> itemClickListener?.invoke(parent, view, position, id) }
    }

    fun setAnchorView(view: View) {
        popup.anchorView = view
    }

    fun setItemData(data: List<String>) {
        items = data
    }

    fun setModal(modal: Boolean) {
        popup.isModal = modal
    }

    fun setOnItemClickListener(listener: (AdapterView<*>, View, Int, Long) -> Unit) {
        itemClickListener = listener
    }

    fun show() {
        popup.setAdapter(ArrayAdapter(context, android.R.layout.simple_list_item_1, items))
        popup.show()
    }

    fun hide() {
        popup.dismiss()
    }
}
