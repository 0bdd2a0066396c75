/*
 * Handles a click on a collected course's checkbox by copying its new checked state into the bean
 * and into the adapter's selectedItems. It then tells selectAllListener whether all courses are
 * selected.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.view.View
import android.widget.CheckBox
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CollectCourseBean

internal class CollectCourseCheckListener(
    private val itemView: View,
    private val adapter: CollectCourseAdapter,
    private val bean: CollectCourseBean,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Reads the checkbox through the captured row view; the click has already toggled it.
        if (itemView.findViewById<CheckBox>(R.id.checkBox).isChecked){
            bean.isSelect=1
            adapter.selectedItems.add(bean)
        }else{
            bean.isSelect=0
            adapter.selectedItems.remove(bean)
        }
        adapter.selectAllListener?.invoke(adapter.selectedItems.size == adapter.data.size)
    }
}
