/*
 * Shows a full-screen, transparent editing dialog whose text box is prefilled from text held in
 * the companion object, with TextCountWatcher keeping a character counter current. create shows
 * the dialog first and only then stores the text; the text is read later in onCreateView, once the
 * show transaction has run. The confirm button's ConfirmClickListener receives the root view and
 * this dialog, and setCallback and getCallback hold the function it can reach. The close button
 * and the root view both dismiss without touching the callback.
 */
package com.welvozo.dnwx.view.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.welvozo.dnwx.R

class PracticeEditDialog : DialogFragment() {
    companion object Factory {
        /**
         * Shared by every instance, so the most recent create call decides the text any newly
         * built view shows.
         */
        private var content = ""

        fun create(fragmentManager: FragmentManager, mContent: String): PracticeEditDialog {
            val dialog = PracticeEditDialog()
            dialog.show(fragmentManager, "")
            content = mContent
            dialog.isCancelable = true
            return dialog
        }

    }

    private var callback: ((content: String) -> Unit)? = null

    private fun autoFocus() {
        // Toggles the soft keyboard with HIDE_NOT_ALWAYS, working together with
        // SOFT_INPUT_STATE_VISIBLE above to bring it up for the focused text box.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    fun setCallback(callback: ((content: String) -> Unit)?) {
        this.callback = callback;
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        autoFocus()
        val container = LayoutInflater.from(activity).inflate(R.layout.pop_practice_edit, container, false)
        // The watcher is attached before setText, so the prefilled text already drives the
        // counter: a 12-character value shows 12 as soon as the view appears.
        container.findViewById<AppCompatEditText>(R.id.edit_content).addTextChangedListener(TextCountWatcher(container))
        container.findViewById<AppCompatEditText>(R.id.edit_content).setText(content)
        container.findViewById<AppCompatEditText>(R.id.edit_content).requestFocus()
        container.findViewById<AppCompatImageButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        // Because onStart stretches the window to fill the screen, the root view spans it, so a
        // tap that no child consumes acts like a tap outside the form.
        container.setOnClickListener {
            dismiss()
        }
        container.findViewById<AppCompatButton>(R.id.btn_define).setOnClickListener(ConfirmClickListener(container, this, container))
        return container
    }


    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog?.window
        val params = window?.attributes;
        // Both dimensions use MATCH_PARENT so the inflated root covers the whole screen, with the
        // area behind it dimmed at 0.3.
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        params?.dimAmount = 0.3f
        window?.attributes = params;
    }


    fun getCallback(): ((content: String) -> Unit)? {
        return callback
    }

}
