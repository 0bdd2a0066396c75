/*
 * Inflates layoutRes as a focusable popup of the given size and defers binding until the first
 * show, using the bound flag. Both show paths call refreshView only while nothing is bound.
 * refreshView sets bound before running initView, so later shows reuse the views already bound.
 */
package com.welletec.baselibs.view.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

/**
 * A focusable popup showing layoutRes. initView binds the content; it runs when the popup is
 * first shown, and again on each refreshView.
 */
abstract class BasePopupWindow(context: Context, layoutRes: Int, width: Int, height: Int) :
    PopupWindow(LayoutInflater.from(context).inflate(layoutRes, null), width, height, true) {

    private var bound = false

    init {
        // A transparent background combined with outside touchability lets a touch outside the
        // popup dismiss it.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
    }

    abstract fun initView()

    fun refreshView() {
        bound = true
        initView()
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        if (!bound) refreshView()
        super.showAtLocation(parent, gravity, x, y)
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        if (!bound) refreshView()
        super.showAsDropDown(anchor, xoff, yoff, gravity)
    }
}
