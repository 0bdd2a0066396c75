/*
 * Shows a popup from the study evaluation layout at a caller-given gravity and offset, sliding in
 * with the pop_translate style. Its only wired control, the close button, dismisses the window.
 */
package com.welvozo.dnwx.view.popwindow

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageButton
import com.welvozo.dnwx.R

class EvaluatePopup(
    val context: Activity
    ){
    private val contentView = LayoutInflater.from(context).inflate(R.layout.pop_study_evaluate, null, false)
    private val popupWindow : PopupWindow
    private var showing = false

    var callback: ((isFavor: Boolean) -> Unit)? = null

    /**
     * setupViews runs before popupWindow is assigned; that works because the close listener only
     * calls dismiss when tapped later.
     */
    init {
        setupViews()
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        setupWindow()
    }

    private fun setupViews(){

        contentView.findViewById<AppCompatImageButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
    }

    private fun setupWindow(){
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.animationStyle = R.style.pop_translate

    }
    private fun dismiss(){
        popupWindow.dismiss()
        showing = false
    }
    /**
     * While shown, the host activity window is dimmed to 0.7 alpha with FLAG_DIM_BEHIND; the
     * dismiss listener, whether dismissal comes from the close button or an outside touch,
     * restores alpha 1 and clears the flag.
     */
    fun show(parent: View, gravity: Int, x: Int, y: Int) {
        popupWindow.showAtLocation(parent, gravity, x, y)
        showing = true
        popupWindow.setOnDismissListener {
            val params = context.window.attributes
            params.alpha = 1f
            context.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            context.window.attributes = params
        }
        val lp = context.window.attributes
        lp.alpha = 0.7f
        context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        context.window.attributes = lp
    }

    companion object {

        fun create(context: Activity): EvaluatePopup = EvaluatePopup(context)

    }

}
