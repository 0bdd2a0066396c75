/*
 * Shows a dialog with a text message and a continue button that dismisses it; the user cannot
 * cancel it. newInstance puts the text in the arguments under "Content" before showing, onCreate
 * copies it into content, and onCreateView writes it to tv_content. onStart then sets the window
 * to 300 dp wide, with wrapped height and a 0.3 dim.
 */
package com.welvozo.dnwx.view.dialog

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.welvozo.dnwx.R

class PkUpgradeDialog : DialogFragment() {

    /**
     * Stays empty when there are no arguments or they hold no Content string, so the message view
     * then shows nothing.
     */
    private var content: String = ""

    companion object {
        fun newInstance(fragmentManager: FragmentManager, content: String): PkUpgradeDialog {
            val newFragment = PkUpgradeDialog()
            val bundle = Bundle()
            // The fragment manager keeps arguments across recreation, unlike plain fields, so
            // onCreate can read the text again after a restore.
            bundle.putString("Content", content)
            newFragment.arguments = bundle
            newFragment.show(fragmentManager, "")
            // This is set after show but before the dialog is created, so back press and outside
            // taps never close it.
            newFragment.isCancelable = false
            return newFragment
        }
    }

    /**
     * Same conversion as in PkShareDialog: at density 1.5, 300 dp gives 450.5 and truncates to
     * 450.
     */
    private fun dp2px(dpValue: Float): Int {
        val scale: Float = Resources.getSystem().displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val data = it.getString("Content")
            data?.let {
                content = data
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val v = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_pk_upgrade, container, false)
        val tvContent = v.findViewById<AppCompatTextView>(R.id.tv_content)
        // Empty content leaves the view blank rather than failing.
        tvContent.text = content
        v.findViewById<AppCompatTextView>(R.id.btn_continue).setOnClickListener { dismiss() }
        return v
    }

    override fun onStart() {
        super.onStart()
        val dialogWindow = dialog?.window
        val lp = dialogWindow?.attributes
        lp?.width = dp2px(300f)
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.dimAmount = 0.3F
        dialogWindow?.attributes = lp
    }
}
