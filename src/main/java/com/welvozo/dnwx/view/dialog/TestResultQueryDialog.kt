/*
 * Shows a non-cancelable query dialog for test results whose time field opens a dropdown popup.
 * Close and cancel only dismiss. Tapping the time field swaps its right-hand icon to the collapse
 * drawable, builds a TestResultPopup shown against the field, and listens for its result so that
 * the expand drawable returns when the listener reports false. onStart sizes the window to wrap
 * its content with a 0.3 dim.
 */
package com.welvozo.dnwx.view.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import androidx.annotation.Nullable
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.welletec.baselibs.BaseApplication
import com.welvozo.dnwx.R
import com.welvozo.dnwx.view.popwindow.TestResultPopup

class TestResultQueryDialog : DialogFragment() {
    var callback: ((Int) -> Unit)? = null
    /**
     * This holds the most recently opened popup; each tap on the time field replaces it with a new
     * one.
     */
    private var popWindow: TestResultPopup? = null
    companion object {
        fun show(
            fm: FragmentManager,
        ): TestResultQueryDialog {
            val fragment = TestResultQueryDialog()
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
        val root = LayoutInflater.from(activity).inflate(R.layout.dialog_test_result_query, container, false)
        root.findViewById<androidx.appcompat.widget.AppCompatImageButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        root.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
        root.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tv_time).setOnClickListener {
            // setCompoundDrawables uses the drawable's bounds as given, so they are set to the
            // minimum size first; with empty bounds the icon would not appear.
            val drawableRight = ContextCompat.getDrawable(BaseApplication.context, R.drawable.ic_test_result_collapse)
            drawableRight?.setBounds(0, 0, drawableRight.minimumWidth, drawableRight.minimumHeight)
            root.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tv_time).setCompoundDrawables(null, null, drawableRight, null)
            // The view was inflated with the hosting activity, so its context is that Activity.
            popWindow = TestResultPopup.create(root.context as Activity)
            popWindow?.show(root.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tv_time))
            // The listener is attached after show. Only a false result restores the expand icon,
            // and any other value leaves the collapse icon in place.
            popWindow?.resultListener = {
                if(it==false){
                    val drawableRight = ContextCompat.getDrawable(BaseApplication.context, R.drawable.ic_test_result_expand)
                    drawableRight?.setBounds(0, 0, drawableRight.minimumWidth, drawableRight.minimumHeight)
                    root.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tv_time).setCompoundDrawables(null, null, drawableRight, null)
                }
            }
        }
        return root

    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val attributes = window.attributes

            attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes.dimAmount = 0.3f
            window.attributes = attributes
        }
    }

}
