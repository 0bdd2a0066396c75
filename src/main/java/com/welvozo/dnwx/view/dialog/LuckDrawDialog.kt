/*
 * Shows a fixed-width dialog built from dialog_luck_draw that the user can only close with its
 * close button. The companion show() creates and displays the fragment. onCreateView removes the
 * title and default background, then inflates the layout. onStart sizes and dims the window once
 * it exists.
 */
package com.welvozo.dnwx.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.app.utils.DensityUtils
import com.welvozo.dnwx.R

class LuckDrawDialog : DialogFragment() {

    companion object Launcher {
        fun show(
                fragmentManager: FragmentManager
        ): LuckDrawDialog {
            val dialog = LuckDrawDialog()
            dialog.show(fragmentManager, "")
            // With isCancelable false, back presses and outside taps do not dismiss, so btn_close
            // is the only way out.
            dialog.isCancelable = false
            return dialog
        }
    }


    var callback: (() -> Unit)? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_luck_draw, container, false)
        view.findViewById<AppCompatImageButton>(R.id.btn_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        return view
    }

    override fun onStart() {
        super.onStart()
        val dialogWindow = dialog?.window
        val lp = dialogWindow?.attributes
        // Width is 300dp converted to pixels, height follows the content, and 0.3 lightly dims the
        // screen behind.
        lp?.width = DensityUtils.dpToPx(300f)
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.dimAmount = 0.3f
        dialogWindow?.attributes = lp
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
