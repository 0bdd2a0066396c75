/*
 * Shows a drop-down list of five radio choices under an anchor view and reports the picked index
 * through callback. The constructor pre-checks the button for select and attaches listeners before
 * the PopupWindow is built, which works because those lambdas only reach the window when later
 * triggered. A pick sends its index, then the dismiss listener from show sends -1, so choosing
 * option 2 yields 2 followed by -1, while tapping outside yields only -1.
 */
package com.welvozo.dnwx.view.popwindow

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioGroup
import com.welvozo.dnwx.R

class CourseChoosePopup(
    val context: Activity,
    val select: Int
    ){
    private val contentView = LayoutInflater.from(context).inflate(R.layout.pop_free_course_choose, null, false)
    private val popupWindow : PopupWindow
    private var showing = false

    var callback: ((selected: Int) -> Unit)? = null

    init {
        setupViews()
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        setupWindow()
    }

    private fun setupViews(){
        // Values 0 to 3 check their own button and any other value, such as -1 or 7, checks
        // radioButton4; this runs before the listener is attached, so it fires no callback.
        contentView.findViewById<RadioGroup>(R.id.radio_group).check(when(select){
            0 -> R.id.radioButton0
            1 -> R.id.radioButton1
            2 -> R.id.radioButton2
            3 -> R.id.radioButton3
            else -> R.id.radioButton4
        })
        contentView.findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { _, checkedId ->
            when(checkedId){
                R.id.radioButton0 -> callback?.invoke(0)
                R.id.radioButton1 -> callback?.invoke(1)
                R.id.radioButton2 -> callback?.invoke(2)
                R.id.radioButton3 -> callback?.invoke(3)
                R.id.radioButton4 -> callback?.invoke(4)
            }
            dismiss()
        }
    }

    private fun setupWindow(){
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.animationStyle = R.style.pop_scale

    }
    fun dismiss(){
        showing = false
        popupWindow.dismiss()
    }

    fun show(parent: View) {
        popupWindow.showAsDropDown(parent)
        showing = true
        popupWindow.setOnDismissListener {
            showing = false
            callback?.invoke(-1)
        }
    }

    companion object {

        fun create(context: Activity, select: Int): CourseChoosePopup = CourseChoosePopup(context, select)

    }

}
