/*
 * Shows a fixed, title-less sign-in prompt as a non-cancelable dialog whose only button closes it.
 * The companion show builds and displays the fragment, onCreate reads optional arguments,
 * onCreateView inflates the layout and wires the button, and onStart then resizes the window to
 * 300dp wide with a light dim.
 */
package com.welvozo.dnwx.view.dialog

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.Nullable
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.welvozo.dnwx.R

class SignInDialog : DialogFragment() {
    private var totalNum=""
    private var time: Int=0
    private var num: String=""
    var callback: (() -> Unit)? = null
    companion object {
        fun show(
            fm: FragmentManager,
        ): SignInDialog {
            val args = Bundle()
            val fragment = SignInDialog()
            fragment.arguments = args
            // show only commits a fragment transaction that runs later, so setting isCancelable
            // right after it still takes effect before the dialog is built; back presses and
            // outside touches then leave the dialog open.
            fragment.show(fm, "")
            fragment.isCancelable=false
            return fragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            time = it.getInt("Time", 0)
        }
        arguments?.getString("Num")?.let { num = it }
        arguments?.getString("TotalNum")?.let { totalNum= it }
    }

    @SuppressLint("SetTextI18n")
    @Nullable
    override fun onCreateView(
        inflater: LayoutInflater,
        @Nullable container: ViewGroup?,
        @Nullable savedInstanceState: Bundle?
    ): View? {
        // The title feature has to be requested before the dialog gets its content, which happens
        // after this view is returned.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        val root = LayoutInflater.from(activity).inflate(R.layout.dialog_sign_in, container, false)
        root.findViewById<AppCompatButton>(R.id.btn_continue).setOnClickListener {
            dismiss()
        }
        return root

    }

    /**
     * This runs after super.onStart has shown the dialog, so these attributes replace the window's
     * default size.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val attributes = window.attributes
            attributes.width = dp2px(300F)
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes.dimAmount = 0.3f
            window.attributes = attributes
        }
    }

    /**
     * @param dpValue dp值
     * @return 像素值
     */
    private fun dp2px(dpValue: Float): Int {
        // This uses the system display density, not the fragment's context; for example 300dp at
        // density 2.75 gives 825 + 0.5 = 825.5, which truncates to 825 pixels.
        val scale = Resources.getSystem().displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }


}
