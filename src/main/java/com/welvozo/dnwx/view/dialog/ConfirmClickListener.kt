/*
 * Reads the edit field when the confirm button is tapped, passes its text to the owning dialog's
 * callback, then dismisses. A PracticeEditDialog is handled first and receives the text even when
 * it is empty.
 */
package com.welvozo.dnwx.view.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.DialogFragment
import com.welvozo.dnwx.R
import kotlinx.android.synthetic.main.dialog_invitation_edit.view.*

internal class ConfirmClickListener(
    private val rootView: View,
    private val fragment: DialogFragment,
    val inlinedView: View)  : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment is PracticeEditDialog) {
            val callback = fragment.getCallback()
            if (callback != null) {
                val textContent = rootView.findViewById<AppCompatEditText>(R.id.edit_content).text.toString()
                callback(textContent)
            }
            fragment.dismiss()
            return
        }
        // Other dialogs ignore taps while the field is empty, so the dialog stays open.
        if (rootView.edit_content.text.isNullOrEmpty()) {
            return
        }
        (fragment as? InvitationEditDialog)?.getOnTextSubmit()?.let {
            it(rootView.edit_content.text.toString())
        }
        fragment.dismiss()
    }

}
