/*
 * Non-cancelable confirmation dialog with two buttons: cancel only dismisses, while the other runs
 * the onLogout callback and then dismisses. onStart sizes the window to 300 dp wide and to its
 * content's height, with a light dim behind it.
 */
package com.welvozo.dnwx.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.welvozo.dnwx.R
import com.app.utils.DensityUtils
import kotlinx.android.synthetic.main.dialog_logout.view.*

class LogoutDialog : DialogFragment() {

    private var onLogout:(()->Unit)? = null

    companion object {
        /**
         * Held in the companion, so one value is shared by every instance.
         */
        private var message: String? = ""
        fun setMessage(msg: String?) {
            message = msg
        }
        fun getMessage():String?{
            return message
        }
        fun showDialog(
            fragmentManager: FragmentManager
        ): LogoutDialog {
            val dialog = LogoutDialog()
            dialog.show(fragmentManager, "")
            // Back presses and outside taps do not close the dialog; only the two buttons do.
            dialog.isCancelable = false
            return dialog
        }

    }

    fun setOnLogout(onLogout:(()->Unit)?){
        this.onLogout = onLogout
    }

    fun getOnLogout():(()->Unit)?{
        return onLogout
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_logout, container, false)
        view.btn_cancel.setOnClickListener {
            dismiss()
        }
        view.btn_left.setOnClickListener {
            // Runs the callback, if one was set, before closing the dialog.
            onLogout?.invoke()
            //退出登录
            dismiss()
        }
        return view
    }

    /**
     * 设置dialog的宽高和背景变暗程度
     */
    override fun onStart() {
        // onStart runs once the dialog window exists, so these attributes replace the size and dim
        // the theme gave it.
        super.onStart()
        val dialogWindow = dialog?.window
        val lp = dialogWindow?.attributes
        // dp2px converts 300 dp to pixels for the screen density.
        lp?.width = DensityUtils.dp2px(300f)
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.dimAmount = 0.3f
        dialogWindow?.attributes = lp
    }
}
