/*
 * Shows a list of cancellation reasons built from dictionary entries, lets the user pick one, and
 * returns the picked entry's value through cancelCallback. The constructor inflates the layout and
 * fills and wires the views in bindViews, then wraps them in a focusable, full-width PopupWindow.
 * show places the window and dims the host activity. The dismiss listener that show installs
 * restores full opacity whenever the window closes.
 */
package com.welvozo.dnwx.view.popwindow

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.DictionaryBean

class InvitationReportPopup(val context: Activity,val data: List<DictionaryBean>) {
    private val contentView: View =
        LayoutInflater.from(context).inflate(R.layout.pop_invitation_report, null, false)
    private val popupWindow: PopupWindow
    private var showing = false
    /**
     * Receives the selected reason as the decimal string of its button id, which is the entry's
     * value. It runs only when a reason is checked and confirm is tapped.
     */
    var cancelCallback:((type:String) -> Unit)? = null
    init {
        bindViews()
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            configurePopup()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindViews(){
        // Holds the checked reason id as text. It stays empty until the group reports a check,
        // which is what stops confirm from firing with no selection.
        var checkId  = ""
        for (item in data){
            val radioButton = RadioButton(contentView.context).apply {
                // Using the entry's value as the view id lets the group's checked id double as the
                // reason code. For example, an entry with value 3 yields "3". Entries that share a
                // value would share an id.
                id = item.value
                setBackgroundColor(Color.WHITE)
                val drawable = ContextCompat.getDrawable(contentView.context, R.drawable.selector_payment_checkbox)
                // setCompoundDrawables needs explicit bounds, so the selector is sized to its
                // minimum size. It is placed on the right and the default button is removed, so
                // the checked state shows only through this drawable.
                drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                setCompoundDrawables(null, null, drawable, null)
                setButtonDrawable(null)
                setPadding(30, 30, 30, 30) // 设置内边距
                text = item.name
                setTextColor(ContextCompat.getColor(contentView.context, R.color.colorPrimaryText))
                textSize = 16f
            }
            contentView.findViewById<RadioGroup>(R.id.radio_group).addView(radioButton, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT)
        }
        contentView.findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { radioGroup, i ->
            checkId = i.toString()
        }

        contentView.findViewById<AppCompatTextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

        // Confirm reports the selection and closes the popup. With nothing selected, the popup
        // stays open and a toast is shown instead.
        contentView.findViewById<AppCompatTextView>(R.id.btn_define_cancel).setOnClickListener {
            if(checkId.isNotEmpty()){
                cancelCallback?.invoke(checkId)
                dismiss()
            }else{
                ToastUtils.showToast("请选择取消原因")
            }
        }
    }

    private fun PopupWindow.configurePopup(){
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        isTouchable = true
        animationStyle = R.style.pop_translate
    }

    private fun dismiss(){
        popupWindow.dismiss()
        showing = false
    }

    fun show(parent: View, gravity: Int, x: Int, y: Int){
        popupWindow.showAtLocation(parent, gravity, x, y)
        showing = true
        // Registered on each show. It undoes the dimming below whether the popup closes through a
        // button, an outside touch or back.
        popupWindow.setOnDismissListener {
            context.window.attributes.apply {
                alpha = 1f
                context.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                context.window.attributes = this
            }
        }
        // Lowers the activity window to 70% opacity with the dim flag while the popup is up. The
        // attributes object is assigned back to the window so the change takes effect.
        context.window.attributes.apply {
            alpha = 0.7f
            context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            context.window.attributes = this
        }
    }

    companion object{
        fun create(context: Activity, data: List<DictionaryBean>) = InvitationReportPopup(context,data)
    }
}
