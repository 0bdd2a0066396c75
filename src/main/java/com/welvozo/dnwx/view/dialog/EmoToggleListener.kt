/*
 * Switches the invitation dialog between the soft keyboard and the emoji grid when the emoji
 * button is tapped, flipping the button's selected state on each tap. It reads the dialog's
 * widgets and keyboard flag through InvitationEditDialog's companion accessors, so onCreateView
 * must have assigned those fields first.
 */
package com.welvozo.dnwx.view.dialog

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

internal class EmoToggleListener(
    private val rootView: View,
    private val fragment: InvitationEditDialog,
    val inlinedView: View)  : View.OnClickListener {
    override fun onClick(v: View?) {
        // Flips the selected flag; the !! read throws if emoButton is still null.
        InvitationEditDialog.getEmoButton(fragment)?.isSelected = !InvitationEditDialog.getEmoButton(fragment)?.isSelected!!
        if (InvitationEditDialog.isKeyboardShown(fragment)) {
            // With the keyboard open, the layout is frozen with ADJUST_NOTHING before the keyboard
            // is hidden, so the window does not resize, and the grid is then shown in its place.
            fragment.dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            val inputMethodManager =
                rootView.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                InvitationEditDialog.getEditText(fragment)?.applicationWindowToken,
                InputMethodManager.RESULT_UNCHANGED_SHOWN
            )
            InvitationEditDialog.getEmoList(fragment)?.visibility = View.VISIBLE
        } else {// 如果软键盘已经关闭
            if (InvitationEditDialog.getEmoButton(fragment)?.isSelected == true) {// 此时 btn为选中状态，显示表情
                fragment.dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                InvitationEditDialog.getEmoList(fragment)?.visibility = View.VISIBLE
            } else {// 此时 btn为未选中状态，显示键盘
                val inputMethodManager =
                    rootView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.toggleSoftInput(
                    InputMethodManager.SHOW_IMPLICIT,
                    InputMethodManager.HIDE_IMPLICIT_ONLY
                )
                // With the keyboard closed and the button deselected, the keyboard is requested,
                // and after 250 ms the grid is hidden and resizing is restored.
                val emoButton = InvitationEditDialog.getEmoButton(fragment)
                emoButton?.postDelayed({
                    InvitationEditDialog.getEmoList(fragment)?.visibility = View.GONE
                    fragment.dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                }, 250)
            }
        }
    }

}
