/*
 * Shows a non-cancelable binding prompt for a test result, with a close icon and a cancel button
 * that both only dismiss it. show creates and displays the fragment without arguments,
 * onCreateView inflates the layout and wires the two buttons, and onStart lets the window wrap its
 * content under a 0.3 dim.
 */
package com.welvozo.dnwx.view.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import androidx.annotation.Nullable
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.welvozo.dnwx.R

class TestResultBindDialog : DialogFragment() {
    var callback: ((Int) -> Unit)? = null
    companion object {
        fun show(
            fm: FragmentManager,
        ): TestResultBindDialog {
            val fragment = TestResultBindDialog()
            // The transaction from show runs later, so isCancelable is already false when the
            // dialog is created.
            fragment.show(fm, "")
            fragment.isCancelable=false
            return fragment
        }
    }

    @Nullable
    override fun onCreateView(
        inflater: LayoutInflater,
        @Nullable container: ViewGroup?,
        @Nullable savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        val root = LayoutInflater.from(activity).inflate(R.layout.dialog_test_result_bind, container, false)
        root.findViewById<androidx.appcompat.widget.AppCompatImageButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        root.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
        return root

    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val attributes = window.attributes

            // Both dimensions wrap the layout, so the inflated view sets the dialog's size instead
            // of a fixed dp width.
            attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes.dimAmount = 0.3f
            window.attributes = attributes
        }
    }

}
