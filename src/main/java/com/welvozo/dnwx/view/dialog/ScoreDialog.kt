/*
 * Shows a non-cancelable message dialog whose two buttons both report through callback with a
 * Boolean: true for cancel and false for define. As in ProductBuyTipDialog, the message is held in
 * the companion object and read when the view is built. onActivityCreated attaches the created
 * view to the dialog by hand, setting the owner activity and restoring saved dialog state. onStart
 * then sizes the window with the local dp2px.
 */
package com.welvozo.dnwx.view.dialog

import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.welvozo.dnwx.R

class ScoreDialog : DialogFragment() {

    companion object {

        private var message: String? = ""

        fun getMessage(): String? {
            return message
        }

        fun setMessage(message: String?) {
            this.message = message
        }


        fun show(fragmentManager: FragmentManager, message: String?): ScoreDialog {
            val dialog = ScoreDialog()
            dialog.show(fragmentManager, "")
            this.setMessage(message)
            dialog.isCancelable = false

            return dialog
        }
    }

    var callback: ((Boolean) -> Unit)? = null


    /**
     * Scales by the system display density and rounds half up: 300 dp at density 2.625 gives 787.5
     * + 0.5 = 788 px.
     */
    private fun dp2px(dpValue: Float): Int {
        val scale = Resources.getSystem().displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        //暂时关闭showsDialog，下面手动把view设置到dialog上
        if (showsDialog) {
            showsDialog = false
        }
        super.onActivityCreated(savedInstanceState)
        showsDialog = true
        view?.let {
            dialog?.setContentView(it)
        }
        activity?.let {
            dialog?.setOwnerActivity(it)
        }
        // When present, the dialog's state is restored from the key under which DialogFragment
        // saves it.
        savedInstanceState?.let {
            val dialogState = it.getBundle("android:savedDialogState")
            if (dialogState != null) {
                dialog?.onRestoreInstanceState(dialogState)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        //获取dialog根部局
        val view =
            LayoutInflater.from(activity).inflate(R.layout.dialog_score, container, false)
        //获取控件
        view.findViewById<TextView>(R.id.tv_content).text = message
        // Both buttons dismiss after the callback, and with a null callback they only dismiss.
        view.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            callback?.invoke(true)
            dismiss()
        }
        view.findViewById<Button>(R.id.btn_define).setOnClickListener {
            callback?.invoke(false)
            dismiss()
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        val window = dialog?.window
        val params = window?.attributes
        // The window is 300 dp wide through the local dp2px, with wrapped height and a 0.3 dim.
        val screenWidth = this.dp2px(300.0f)
        val screenHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.width = screenWidth
        params?.height = screenHeight
        params?.dimAmount = 0.3f
        window?.attributes = params
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
