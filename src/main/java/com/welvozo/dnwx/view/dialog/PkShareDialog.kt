/*
 * Shows a points-gain dialog that the user cannot cancel. newInstance shows the fragment and
 * passes the count in its arguments under "DATA", onCreate copies it into points, and onCreateView
 * renders it with a leading plus sign. Only the close button, which dismisses directly, ends the
 * dialog. onStart sizes the window the same way as the other dialogs.
 */
package com.welvozo.dnwx.view.dialog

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

class PkShareDialog : DialogFragment() {

    private var points: Int = 0
    var closeListener: (() -> Unit)? = null
    var resultListener: ((Boolean) -> Unit)? = null

    companion object {
        fun newInstance(fragmentManager: FragmentManager, points: Int): PkShareDialog {
            val newFragment = PkShareDialog()
            // show only schedules the transaction, so the arguments attached next are already
            // there when onCreate reads them.
            newFragment.show(fragmentManager, "")
            val bundle = Bundle()
            bundle.putInt("DATA", points);
            newFragment.arguments = bundle
            newFragment.isCancelable = false
            return newFragment
        }
    }

    /**
     * Converts dp to pixels with the system display density, adding 0.5 before truncating to
     * round. At density 2.75, 300 dp gives 825.5, which becomes 825.
     */
    private fun dp2px(dpValue: Float): Int {
        val scale: Float = Resources.getSystem().displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Falls back to 0 when the key is absent, which shows "+0".
            points = it.getInt("DATA", 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val v = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_pk_share, container, false)
        val tvContent = v.findViewById<AppCompatTextView>(R.id.tv_content)
        // A count of 15 shows as "+15".
        tvContent.text = "+${points}";
        v.findViewById<AppCompatTextView>(R.id.btn_close).setOnClickListener { dismiss() }
        return v
    }

    override fun onStart() {
        super.onStart()
        val dialogWindow = dialog?.window
        val lp = dialogWindow?.attributes
        // The window is 300 dp wide, its height wraps the content, and 0.3 dims what is behind.
        lp?.width = dp2px(300f)
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.dimAmount = 0.3F
        dialogWindow?.attributes = lp
    }
}
