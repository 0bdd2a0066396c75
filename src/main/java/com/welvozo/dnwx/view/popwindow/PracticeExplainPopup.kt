/*
 * Shows a question's explanation text in a small window dropped below an anchor view, without
 * dimming the activity. Instances come from create, which returns null for null or empty text, so
 * callers must null-check before calling show.
 */
package com.welvozo.dnwx.view.popwindow

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import com.welvozo.dnwx.R

class PracticeExplainPopup(val context: Activity, val data: String?) {
    private val contentView: View =
        LayoutInflater.from(context).inflate(R.layout.pop_practice_explain, null, false)
    private val popupWindow: PopupWindow
    private var showing = false

    init {
        bindViews()
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            configurePopup()
        }
    }

    private fun bindViews(){
        // Set once at construction. The text cannot change afterwards, because data is read-only.
        contentView.findViewById<AppCompatTextView>(R.id.tv_explain).text = data
    }

    private fun PopupWindow.configurePopup(){
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        isTouchable = true
        animationStyle = R.style.pop_scale
    }

    fun dismiss(){
        showing = false
        popupWindow.dismiss()
    }

    fun show(parent: View){
        popupWindow.showAsDropDown(parent)
        showing = true
        // Keeps showing in step when the window closes by an outside touch or back rather than
        // through dismiss.
        popupWindow.setOnDismissListener {
            showing = false
        }
    }

    companion object{
        fun create(context: Activity,data: String?) = if(data.isNullOrEmpty()) null else PracticeExplainPopup(context,data)
    }
}
