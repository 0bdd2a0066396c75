/*
 * Offers practice display settings: text size, a night, eye-care or day mode, and a skip switch.
 * Each change is reported to callback as one integer code. The switch starts from the type
 * argument. Radio changes fire at once, so callback should be set before the user interacts.
 */
package com.welvozo.dnwx.view.popwindow

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.Switch
import com.welvozo.dnwx.R

/**
 * 习题页面菜单弹窗
 */
class PracticeMenuPopup(val context: Activity,val type:Boolean) {
    private val contentView: View =
        LayoutInflater.from(context).inflate(R.layout.pop_practice_menu, null, false)
    private val popupWindow: PopupWindow
    private var showing = false
    /**
     * Codes are 5, 6 and 7 for small, medium and large size; 0, 1 and 2 for night, eye-care and
     * day mode; and 3 and 4 for the switch turned on or off.
     */
    var callback: ((value: Int) -> Unit)? = null
    init {
        bindViews()
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            configurePopup()
        }
    }

    private fun bindViews(){
        val skipSw = contentView.findViewById<Switch>(R.id.skip_sw)
        // Set before the click listener exists, and setting isChecked does not produce a click, so
        // the initial state sends no code.
        skipSw.isChecked = type
        contentView.findViewById<RadioGroup>(R.id.size_radioGroup).setOnCheckedChangeListener { radioGroup, i ->
            when(i){
                R.id.small_radioButton -> callback?.invoke(5)
                R.id.medium_radioButton -> callback?.invoke(6)
                R.id.large_radioButton -> callback?.invoke(7)
            }
        }

        contentView.findViewById<RadioGroup>(R.id.night_radioGroup).setOnCheckedChangeListener { radioGroup, i ->
            when(i){
                R.id.night_radioButton -> callback?.invoke(0)
                R.id.eye_radioButton -> callback?.invoke(1)
                R.id.day_radioButton -> callback?.invoke(2)
            }
        }

        // A click on a Switch toggles it before this listener runs, so isChecked already holds the
        // new state. For example, turning it on sends 3.
        skipSw.setOnClickListener {
            callback?.invoke( if(skipSw.isChecked) 3 else 4)
        }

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

    /**
     * Anchored below parent via showAsDropDown, with no dimming of the activity and no dismiss
     * listener, so showing is reset only through dismiss.
     */
    fun show(parent: View){
        popupWindow.showAsDropDown(parent)
        showing = true
    }

    companion object{
        fun create(context: Activity,type:Boolean) = PracticeMenuPopup(context,type)
    }
}
