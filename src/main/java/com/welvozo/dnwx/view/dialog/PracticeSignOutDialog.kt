/*
 * Shows a fixed-width confirmation dialog whose message is held in the companion object, and
 * reports the user's choice as a Boolean through the callback set with setCallback. create shows
 * the dialog before storing the message, and the message is read in onCreateView after the show
 * transaction runs. The cancel button reports true and the define button reports false, each then
 * dismissing. The close button, the back key and an outside tap dismiss without any report.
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
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.app.utils.DensityUtils
import com.welvozo.dnwx.R

class PracticeSignOutDialog : DialogFragment() {
    companion object Factory {
        /**
         * Static across instances, so setContent called before a view is built changes what that
         * view displays.
         */
        private var content: String? = ""
        fun setContent(value: String?) {
            content = value
        }

        fun getContent(): String? {
            return content
        }

        fun create(fragmentManager: FragmentManager, content:String?): PracticeSignOutDialog {
            val dialog = PracticeSignOutDialog()
            dialog.show(fragmentManager, "")
            setContent(content)
            // Left cancelable, unlike PracticeHandlerDialog, so the dialog can close without the
            // callback ever running.
            dialog.isCancelable=true
            return dialog
        }

    }

    private var callback: ((pair:Boolean) -> Unit)? = null


    fun setCallback(callback: ((pair:Boolean) -> Unit)?) {
        this.callback = callback;
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        val container = LayoutInflater.from(activity).inflate(R.layout.dialog_practice_sign_out, container, false)
        container.findViewById<AppCompatTextView>(R.id.tv_content).setText(content);
        // Close dismisses without invoking the callback, so a caller that waits for a choice gets
        // none on this path.
        container.findViewById<AppCompatImageButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        container.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            callback?.invoke(true)
            dismiss()
        }
        container.findViewById<Button>(R.id.btn_define).setOnClickListener {
            callback?.invoke(false)
            dismiss()
        }
        return container
    }


    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog?.window
        val params = window?.attributes;
        // Same sizing as PracticeHandlerDialog: fixed width from DensityUtils.dp(300F), height
        // wrapping the content, and 0.3 dim.
        params?.width = DensityUtils.dp(300F);
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.dimAmount = 0.3f
        window?.attributes = params;
    }

    fun getCallback(): ((pair:Boolean) -> Unit)? {
        return callback
    }



}
