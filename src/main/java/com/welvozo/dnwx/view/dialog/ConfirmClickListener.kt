package com.welvozo.dnwx.view.dialog

import android.view.View
import kotlinx.android.synthetic.main.dialog_invitation_edit.view.*

internal class ConfirmClickListener(
    private val rootView: View,
    private val fragment: InvitationEditDialog,
    val inlinedView: View)  : View.OnClickListener {
    override fun onClick(v: View?) {
        // Empty text is ignored and the dialog stays open. Otherwise the callback gets the plain
        // string, without image spans, and the dialog closes.
        if (rootView.edit_content.text.isNullOrEmpty()) {
            return
        }
        fragment?.getOnTextSubmit()?.let {
            it(rootView.edit_content.text.toString())
        }
        fragment?.dismiss()
    }

}
