package com.welvozo.dnwx.view.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.welvozo.dnwx.R

/**
 * The text is read only when a callback is set. The dialog is dismissed either way.
 */
class ConfirmClickListener(private val anchor: View, private val dialog: PracticeEditDialog, private val root: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        val callback = dialog.getCallback()
        if (callback != null) {
            val textContent =anchor.findViewById<AppCompatEditText>(R.id.edit_content).text.toString()
            callback(textContent)
        }
        dialog.dismiss()
    }
}
