/*
 * Shows a notice popup built from an AlertNoticeBean. Launcher.show adds the fragment and passes
 * the bean under the "DATA" argument key. onCreate reads the bean back and dismisses the dialog if
 * it is missing. onCreateView binds the image and its click handler, and onStart sizes the window.
 * The popup closes only from the close button or by tapping the image, which opens the linked
 * post.
 */
package com.welvozo.dnwx.view.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.AlertNoticeBean
import com.app.utils.DensityUtils
import com.app.utils.ImageLoader

/**
 * 弹窗
 */
class AlertNoticeDialog : DialogFragment() {

    /**
     * Null until onCreate restores it from arguments; onCreateView skips binding the image while
     * it is null.
     */
    private var bean: AlertNoticeBean? = null

    companion object Launcher {
        fun show(
            fragmentManager: FragmentManager,
            bean: AlertNoticeBean,
        ): AlertNoticeDialog {
            val dialog = AlertNoticeDialog()
            // The arguments are attached after show() is called, and onCreate reads them back
            // under the same "DATA" key.
            dialog.show(fragmentManager, "")
            dialog.arguments = Bundle().apply {
                putSerializable("DATA", bean)
            }
            // Turns off dismissal by back press and by touches outside the dialog.
            dialog.isCancelable = false
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getSerializable("DATA")?.let {
            bean = it as AlertNoticeBean
        } ?: dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Colour 0 is fully transparent, so only the inflated layout's own background shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_alert_notice, container, false)

        bean?.apply {
            ImageLoader.loadRoundedImage(
                view.context,
                img_url,
                view.findViewById<AppCompatImageView>(R.id.alert_img)
            )

            view.findViewById<AppCompatImageView>(R.id.alert_img).setOnClickListener(
                PostClickListener(this, view, this@AlertNoticeDialog)
            )
        }

        view.findViewById<AppCompatImageButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            val param = this.attributes
            if (param != null) {
                // Fixed width of 300dp converted to pixels; the height follows the content and the
                // backdrop dims to 30%.
                param.width = DensityUtils.dpToPx(300f)
                param.height = WindowManager.LayoutParams.WRAP_CONTENT
                param.dimAmount = 0.3f
            }
            this.attributes = param
        }
    }
}
