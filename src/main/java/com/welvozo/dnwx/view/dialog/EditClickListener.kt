/*
 * Tapping the edit field shows the cursor. After 250 ms it hides the emoji grid and sets the
 * dialog window to resize for a visible soft keyboard.
 */
package com.welvozo.dnwx.view.dialog

import android.view.View
import android.view.WindowManager
import kotlinx.android.synthetic.main.dialog_invitation_edit.view.*

internal class EditClickListener(
    private val rootView: View,
    private val fragment: InvitationEditDialog,
    val inlinedView: View)  : View.OnClickListener{
    override fun onClick(v: View) {
        rootView.edit_content.isCursorVisible = true
        rootView.edit_content.postDelayed({
            rootView.rl_emo.visibility = View.GONE
            fragment.dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)}, 250
        )
    }

}
