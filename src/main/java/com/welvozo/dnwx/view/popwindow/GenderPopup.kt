/*
 * Shows a full-width popup with three gender choices and a close button, and reports the tapped
 * choice to listener as an Int code before closing. The init block wires the buttons and builds
 * the PopupWindow. show places the popup and dims the host activity's window. The dismiss listener
 * registered in show restores the window however the popup closes.
 */
package com.welvozo.dnwx.view.popwindow

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import com.welvozo.dnwx.R

class GenderPopup(val activity: Activity) {
    var listener: ((Int) -> Unit)? = null // 0 保密 1 男 2 女

    private val contentView: View = LayoutInflater.from(activity).inflate(R.layout.pop_choice_gender, null, false)
    private val popupWindow: PopupWindow
    private var isShowing = false

    init {
        // Each choice reports its code first and then closes, so the listener runs while the popup
        // is still on screen.
        contentView.findViewById<AppCompatTextView>(R.id.tv_man).setOnClickListener {
            listener?.invoke(1)
            dismiss()
        }
        contentView.findViewById<AppCompatTextView>(R.id.tv_woman).setOnClickListener {
            listener?.invoke(2)
            dismiss()
        }
        contentView.findViewById<AppCompatTextView>(R.id.tv_secrecy).setOnClickListener {
            listener?.invoke(0)
            dismiss()
        }
        contentView.findViewById<AppCompatTextView>(R.id.btn_close).setOnClickListener { dismiss() }

        // The last argument makes the window focusable, so it receives key events such as back
        // while shown.
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.animationStyle = R.style.pop_translate
    }

    private fun dismiss() {
        popupWindow.dismiss()
        isShowing = false
    }

    public fun show(view: View, gravity: Int, x: Int, y: Int) {
        popupWindow.showAtLocation(view, gravity, x, y)
        isShowing = true

        // This is registered on each show, so every way of closing undoes the dimming below: a
        // choice, the close button, an outside tap or back.
        popupWindow.setOnDismissListener {
            val lp: WindowManager.LayoutParams = activity.window.attributes
            lp.alpha = 1f
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            activity.window.attributes = lp
        }

        // Changing the attributes object alone has no effect; it must be assigned back to the
        // window, together with FLAG_DIM_BEHIND, for the 0.7 alpha to apply.
        val lp: WindowManager.LayoutParams = activity.window.attributes
        lp.alpha = 0.7f
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        activity.window.attributes = lp
    }

    companion object Factory {
        fun create(activity: Activity): GenderPopup {
            return GenderPopup(activity = activity)
        }
    }
}
