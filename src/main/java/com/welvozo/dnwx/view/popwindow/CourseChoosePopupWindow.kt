/*
 * Shows a drop-down list of seven radio options below an anchor view and reports the picked index,
 * 0 to 6, through selectListener. The constructor inflates the layout, pre-checks the option for
 * select and attaches the change listener, then builds and styles the PopupWindow. show anchors
 * the popup and installs a dismiss listener that reports -1. A pick therefore delivers its index
 * and then -1 as the popup closes, while an outside touch delivers only -1.
 */
package com.welvozo.dnwx.view.popwindow

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import com.welvozo.dnwx.R
import kotlinx.android.synthetic.main.pop_boutique_course_choose.view.*

class CourseChoosePopupWindow(val context: Activity, val select: Int) {

    var selectListener: ((Int) -> Unit)? = null
    private var showing = false

    private fun initView() {
        // This runs before the change listener is attached, so the initial check reports nothing;
        // any select outside 0..5, for example 9 or -1, checks radioButton6.
        contentView.radio_group.check(when (select) {
            0 -> R.id.radioButton0
            1 -> R.id.radioButton1
            2 -> R.id.radioButton2
            3 -> R.id.radioButton3
            4 -> R.id.radioButton4
            5 -> R.id.radioButton5
            else -> R.id.radioButton6
        })
        // Any newly checked option both reports its index and closes the popup.
        contentView.radio_group.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.radioButton0 -> selectListener?.invoke(0)
                R.id.radioButton1 -> selectListener?.invoke(1)
                R.id.radioButton2 -> selectListener?.invoke(2)
                R.id.radioButton3 -> selectListener?.invoke(3)
                R.id.radioButton4 -> selectListener?.invoke(4)
                R.id.radioButton5 -> selectListener?.invoke(5)
                R.id.radioButton6 -> selectListener?.invoke(6)
            }
            dismiss()
        }

    }

    private fun initPopupStyle() {
        popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.animationStyle = R.style.pop_scale
    }

    // While the popup is showing, popupWindow.dismiss fires the listener set in show, which also
    // invokes selectListener with -1.
    fun dismiss() {
        showing = false
        popupWindow.dismiss()
    }

    fun show(parent: View) {
        popupWindow.showAsDropDown(parent)
        showing = true
        popupWindow.setOnDismissListener {
            showing = false
            // -1 signals that the popup was closed
            selectListener?.invoke(-1)
        }
    }

    // Must stay above the first init block, because initializers run top to bottom and initView
    // reads contentView.
    private val contentView = LayoutInflater.from(context).inflate(R.layout.pop_boutique_course_choose, null, false)

    init {
        initView()
    }

    private val popupWindow: PopupWindow = PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true)

    init {
        initPopupStyle()
    }

    companion object {
        fun create(context: Activity, selectedIndex: Int): CourseChoosePopupWindow {
            return CourseChoosePopupWindow(context, selectedIndex)
        }
    }
}
