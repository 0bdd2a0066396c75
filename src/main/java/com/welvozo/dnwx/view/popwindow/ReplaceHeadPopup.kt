/*
 * Lets the user choose the camera or the album for a new avatar in a full-width popup, and dims
 * the activity while the popup shows. Construction wires the three buttons and configures the
 * PopupWindow, and the caller sets itemClickListener and calls show. Either choice reports its
 * index to the listener and then closes the popup. Every way of closing restores the activity's
 * window.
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

/**
 * 替换头像弹窗
 */
class ReplaceHeadPopup(val activity: Activity) {
    private val contentView: View =
            LayoutInflater.from(activity).inflate(R.layout.pop_replace_head, null, false)
    private val popupWindow: PopupWindow
    private var isShowing = false
    /**
     * Receives 0 for the camera row and 1 for the album row; it runs before dismiss, so the popup
     * is still open while the handler starts.
     */
    var itemClickListener: ((Int) -> Unit)? = null

    init {
        initClickListeners()
        // WRAP_CONTENT height keeps the popup only as tall as its rows.
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        initPopupWindow()
    }

    /**
     * 初始化点击事件
     */
    private fun initClickListeners() {
        contentView.findViewById<AppCompatTextView>(R.id.tv_camera).setOnClickListener {
            itemClickListener?.invoke(0)
            dismiss()
        }
        contentView.findViewById<AppCompatTextView>(R.id.tv_album).setOnClickListener {
            itemClickListener?.invoke(1)
            dismiss()
        }
        // Closing this way reports nothing to itemClickListener.
        contentView.findViewById<AppCompatTextView>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
    }

    /**
     * 初始化popupWindow
     */
    private fun initPopupWindow() {
        popupWindow.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isTouchable = true
            animationStyle = R.style.pop_translate
        }
    }

    private fun dismiss() {
        popupWindow.dismiss()
        isShowing = false
    }


    /**
     * 显示
     * @param parent {@link PopupWindow#showAtLocation(View, int, int, int)}
     * @param gravity {@link PopupWindow#showAtLocation(View, int, int, int)}
     * @param x {@link PopupWindow#showAtLocation(View, int, int, int)}
     * @param y {@link PopupWindow#showAtLocation(View, int, int, int)}
     */
    fun show(parent: View, gravity: Int, x: Int, y: Int) {
        popupWindow.showAtLocation(parent, gravity, x, y)
        isShowing = true

        // 弹出窗口时透明度
        popupWindow.setOnDismissListener {
            // Restores full opacity and drops the dim flag whenever the popup closes, whether from
            // a row, the close button or an outside touch.
            activity.window.attributes = activity.window.attributes.apply {
                alpha = 1f
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        }

        activity.window.attributes = activity.window.attributes.apply {
            alpha = 0.7f
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }


    companion object {
        fun create(activity: Activity): ReplaceHeadPopup {
            return ReplaceHeadPopup(activity)
        }
    }


}
