/*
 * A dropdown that lets the user pick course category attributes and hands the chosen ids back. The
 * constructor inflates the layout, binds a list adapter to a copy of the incoming ids, wires the
 * reset and confirm buttons, and then configures the window. Call show to anchor it below a view.
 * Confirm sends the adapter's current selection to onConfirmListener and closes the popup, while
 * reset only clears that selection in the list.
 */
package com.welvozo.dnwx.view.popwindow

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ProductCategoryBean
import com.welvozo.dnwx.ui.home.adapter.CourseSortAdapter
import kotlinx.android.synthetic.main.pop_course_sort.view.*

class CourseSortPopupWindow(
        val context: Activity,
        val beans: List<ProductCategoryBean>,
        private var attrValueIds: ArrayList<String>
) {
    private val contentView = LayoutInflater.from(context).inflate(R.layout.pop_course_sort, null, false)

    // Focusable (last argument true), so the popup takes touch and key focus while open; full
    // width, height follows the content.
    private val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
    private var isShowing = false

    var onConfirmListener: ((ArrayList<String>) -> Unit)? = null

    init {
        initView()
        setupPopupWindow()
    }

    private fun initView() {
        // The adapter works on a copy so the caller's selection stays untouched until confirmed
        val list = ArrayList<String>()
        list.addAll(attrValueIds)

        // Local lazy delegate: the adapter is built on first access here, and the click lambdas
        // below capture the same instance.
        val mAdapter by lazy { CourseSortAdapter(context, beans.toMutableList(), list) }
        with(contentView.rl_course_sort) {
            layoutManager = LinearLayoutManager(contentView.context)
            adapter = mAdapter
        }

        contentView.btn_reset.setOnClickListener {
            // Empties the adapter's selection and redraws every row, so all items appear
            // unchecked; nothing is reported until confirm.
            mAdapter.selected.clear()
            mAdapter.notifyDataSetChanged()
        }

        contentView.btn_define.setOnClickListener {
            // Hands over the adapter's selection list itself, so the listener sees whatever the
            // user left checked.
            onConfirmListener?.invoke(mAdapter.selected)
            dismissPopup()
        }
    }

    private fun setupPopupWindow() {
        popupWindow.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isTouchable = true
            animationStyle = R.style.pop_scale
        }
    }

    fun dismissPopup() {
        isShowing = false
        popupWindow.dismiss()
    }

    fun show(parent: View) {
        popupWindow.showAsDropDown(parent)
        isShowing = true
        // Registered after showing so isShowing also resets when the popup closes from an outside
        // touch or back press, not just via dismissPopup.
        popupWindow.setOnDismissListener { isShowing = false }
    }

    companion object {
        fun create(
                context: Activity,
                bean: List<ProductCategoryBean>,
                attrValueIds: ArrayList<String>
        ): CourseSortPopupWindow {
            return CourseSortPopupWindow(context, bean, attrValueIds)
        }
    }
}
