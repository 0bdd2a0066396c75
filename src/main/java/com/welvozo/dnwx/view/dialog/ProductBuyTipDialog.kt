/*
 * Shows a non-cancelable tip with a text message and two buttons, and calls callback only on
 * confirm. The message lives in the companion object, so every instance shares it. show() stores
 * the message after committing the fragment, and onCreateView reads it into tv_content when the
 * view is built.
 */
package com.welvozo.dnwx.view.dialog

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
import com.app.utils.DensityUtils as ConverterHolder

class ProductBuyTipDialog : DialogFragment() {

    companion object {

        /**
         * This is shared static text, so a later show() or setMessage() changes what the next view
         * built reads.
         */
        private var message: String? = ""

        fun getMessage(): String? {
            return message
        }

        fun setMessage(message: String?) {
            this.message = message
        }


        fun show(fragmentManager: FragmentManager, message: String?): ProductBuyTipDialog {
            val dialog = ProductBuyTipDialog()
            dialog.show(fragmentManager, "")
            this.setMessage(message)
            // Back presses and outside taps do not close it, so only the two buttons dismiss it.
            dialog.isCancelable = false

            return dialog
        }
    }

    var callback: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        //获取dialog根部局
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_product_buy_tip, container, false)
        //获取控件
        view.findViewById<TextView>(R.id.tv_content).text = message
        // Cancel dismisses without invoking callback.
        view.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
        // Confirm invokes the callback first and then dismisses. With a null callback it only
        // dismisses.
        view.findViewById<Button>(R.id.btn_define).setOnClickListener {
            callback?.invoke()
            dismiss()
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        val window = dialog?.window
        val params = window?.attributes
        // This uses the same sizing as PracticeTypeDialog: ConverterHolder.dp2px(300F) wide,
        // wrapped height and a 0.3 dim.
        val screenWidth = ConverterHolder.dp2px(300F)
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
