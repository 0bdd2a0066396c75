/*
 * Shows a wrap-content PopupWindow anchored below a view, holding a RecyclerView whose rows come
 * from TestResultQueryAdapter. The list and the window are both set up in init. Once the popup is
 * open, closing it by any means reports false to resultListener.
 */
package com.welvozo.dnwx.view.popwindow

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.mine.adapter.TestResultQueryAdapter

class TestResultPopup(val context: Activity) {

    companion object Factory {
        fun create(context: Activity): TestResultPopup {
            return TestResultPopup(context)
        }
    }

    private val contentView: View = LayoutInflater.from(context)
        .inflate(R.layout.pop_test_result, null, false)

    private val popupWindow: PopupWindow

    /**
     * In this class it is only ever invoked with false, when the popup closes.
     */
    var resultListener: ((Boolean) -> Unit)? = null
    private var isShowing = false

    init {
        setupRecyclerView()
        // The final true makes the window focusable, so it takes input focus while open.
        popupWindow = PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
        configurePopup()
    }

    private fun setupRecyclerView() {
        // The layout manager is attached before the adapter; the adapter gets only a context here,
        // with no data passed in.
        contentView.findViewById<RecyclerView>(R.id.rl_test_result).layoutManager = LinearLayoutManager(contentView.context)
        contentView.findViewById<RecyclerView>(R.id.rl_test_result).adapter =
            TestResultQueryAdapter(contentView.context)
    }

    private fun configurePopup() {
        // A transparent background together with isOutsideTouchable lets a tap outside dismiss the
        // window.
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.animationStyle = R.style.pop_scale
    }

    private fun dismissPopup() {
        popupWindow.dismiss()
        isShowing = false
        resultListener?.invoke(false)
    }

    fun show(parent: View) {
        // showAsDropDown places the popup just below parent, aligned to its left edge.
        popupWindow.showAsDropDown(parent)
        isShowing = true
        // isShowing is reset before the call, so the listener receives false on every dismissal.
        popupWindow.setOnDismissListener {
            isShowing = false
            resultListener?.invoke(isShowing)
        }
    }
}
