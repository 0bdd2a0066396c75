/*
 * Shows a drop-down list of StudyProductBean items below an anchor, highlights the one matching
 * product_id, and reports the clicked item through itemListener. The constructor inflates the
 * layout and sets up a StudyPopAdapter over a mutable copy of data, then builds and styles the
 * PopupWindow. dismissListener is told false when the popup closes. Closing through dismiss
 * notifies it twice, once directly and once from the listener installed in show.
 */
package com.welvozo.dnwx.view.popwindow

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.StudyProductBean
import com.welvozo.dnwx.ui.study.adapter.StudyPopAdapter
import kotlinx.android.synthetic.main.pop_study_course.view.*

class StudyPopupWindow(val context: Activity, val data: List<StudyProductBean>, val product_id: String) {

    private var showing = false
    var itemListener: ((StudyProductBean) -> Unit)? = null
    var dismissListener: ((Boolean) -> Unit)? = null

    private fun initView() {
        // This is a lazy local, so the adapter is created on its first read, which is the adapter
        // assignment below.
        val mAdapter by lazy {
            StudyPopAdapter(context, data.toMutableList())
        }
        contentView.rl_course.layoutManager = LinearLayoutManager(contentView.context)
        contentView.rl_course.adapter = mAdapter
        // The scan covers every item without breaking, so when several items share product_id the
        // last match is the one selected and scrolled to.
        for (i in data.indices) {
            if (data[i].product_id == product_id) {
                mAdapter.selectedPosition = i
                contentView.rl_course.scrollToPosition(i)
            }
        }
        // Closes the popup first, then passes the clicked item on.
        mAdapter.itemClickListener = {
            dismiss()
            itemListener?.invoke(it)
        }
    }

    private fun initPopupStyle() {
        popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.animationStyle = R.style.pop_scale
    }

    fun dismiss() {
        showing = false
        dismissListener?.invoke(false)
        popupWindow.dismiss()
    }

    fun show(parent: View) {
        popupWindow.showAsDropDown(parent)
        showing = true
        popupWindow.setOnDismissListener {
            showing = false
            dismissListener?.invoke(showing)
        }
    }

    // Must stay above the first init block, because initializers run in order and initView reads
    // contentView.
    private val contentView = LayoutInflater.from(context).inflate(R.layout.pop_study_course, null, false)

    init {
        initView()
    }

    private val popupWindow: PopupWindow = PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true)

    init {
        initPopupStyle()
    }

    companion object {
        fun create(context: Activity, data: List<StudyProductBean>, product_id: String): StudyPopupWindow {
            return StudyPopupWindow(context, data, product_id)
        }
    }
}
