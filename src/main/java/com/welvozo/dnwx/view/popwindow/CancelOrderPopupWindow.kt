/*
 * Shows a popup where the user picks one of six cancellation reasons and confirms, and the chosen
 * reason text goes to cancelListener. The constructor inflates pop_cancel_order, wires the radio
 * group and buttons, then builds and styles the PopupWindow. show displays it and dims the host
 * activity until it closes. The selected reason lives only in a local that the listeners capture,
 * so confirming with nothing selected shows a toast and leaves the popup open.
 */
package com.welvozo.dnwx.view.popwindow

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.RadioButton
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import kotlinx.android.synthetic.main.pop_cancel_order.view.*

class CancelOrderPopupWindow(val context: Activity) {

    private var showing = false
    // Receives the checked radio button's label; it is called before the popup dismisses, and only
    // when a reason was picked.
    var cancelListener: ((String) -> Unit)? = null
    // The dismiss listener is installed after showing; it returns alpha to 1.0 and clears
    // FLAG_DIM_BEHIND whichever way the popup closes.
    fun show(parent: View, gravity: Int, x: Int, y: Int) {
        popupWindow.showAtLocation(parent, gravity, x, y)
        showing = true
        popupWindow.setOnDismissListener {
            val attributes = context.window.attributes
            attributes.alpha = 1.0f
            context.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            context.window.attributes = attributes
        }
        // Dim the activity while the popup is shown
        val attributes = context.window.attributes
        attributes.alpha = 0.7f
        context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        context.window.attributes = attributes
    }

    private fun dismiss() {
        popupWindow.dismiss()
        showing = false
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        // The listener closures below capture and change this value, so it holds the latest
        // checked label for the life of this popup; it starts empty.
        var reason = ""
        contentView.radio_group.setOnCheckedChangeListener { group, i ->
            reason = when (i) {
                R.id.radioButton1 -> group.findViewById<RadioButton>(R.id.radioButton1).text.toString()
                R.id.radioButton2 -> group.findViewById<RadioButton>(R.id.radioButton2).text.toString()
                R.id.radioButton3 -> group.findViewById<RadioButton>(R.id.radioButton3).text.toString()
                R.id.radioButton4 -> group.findViewById<RadioButton>(R.id.radioButton4).text.toString()
                R.id.radioButton5 -> group.findViewById<RadioButton>(R.id.radioButton5).text.toString()
                R.id.radioButton6 -> group.findViewById<RadioButton>(R.id.radioButton6).text.toString()
                else -> ""
            }
        }

        contentView.btn_cancel.setOnClickListener {
            dismiss()
        }

        contentView.btn_define_cancel.setOnClickListener {
            // An empty reason means no option has been checked yet, so the listener is skipped and
            // the popup stays open.
            if (reason.isNotEmpty()) {
                cancelListener?.invoke(reason)
                dismiss()
            } else {
                ToastUtils.showToast("请选择取消原因")
            }
        }
    }

    private fun initPopupStyle() {
        popupWindow.run {
            setBackgroundDrawable(ColorDrawable(0x00000000))
            isOutsideTouchable = true
            isTouchable = true
            animationStyle = R.style.pop_translate
        }
    }

    // Must stay above the first init block, because initializers run in order and initView reads
    // contentView.
    private val contentView = LayoutInflater.from(context).inflate(R.layout.pop_cancel_order, null, false)

    init {
        initView()
    }

    // Focusable, full width and only as tall as its content; it is declared before
    // initPopupStyle's init block, which reads it.
    private val popupWindow: PopupWindow = PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true)

    init {
        initPopupStyle()
    }

    companion object {
        fun create(context: Activity): CancelOrderPopupWindow {
            return CancelOrderPopupWindow(context)
        }
    }
}
