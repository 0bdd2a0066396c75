/*
 * Shows a non-cancelable system notice, passed in as a serialized SystemNoticeBean, with its title
 * and rich-text content. show() puts the bean into the arguments under "DATA". onCreate reads it
 * back into notice, or dismisses when it is absent, and onCreateView then fills the views from
 * notice, so onCreate must run first. Closing either ends the process, for a forced-exit notice,
 * or stores the notice id through Preference.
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
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.app.utils.DensityUtils
import com.app.utils.HtmlUtils
import com.welletec.baselibs.utils.Preference
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.SystemNoticeBean
import com.zzhoujay.richtext.RichText
import kotlin.system.exitProcess

class NoticeDialog : DialogFragment() {

    companion object Launcher {
        fun show(
                fragmentManager: FragmentManager,
                bean: SystemNoticeBean
        ): NoticeDialog {
            val dialog = NoticeDialog()
            dialog.show(fragmentManager, "")
            val bundle = Bundle()
            bundle.putSerializable("DATA", bean)
            dialog.arguments = bundle
            dialog.isCancelable = false
            return dialog
        }
    }

    private var notice: SystemNoticeBean? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null result means no bean was supplied, and dismiss() closes the dialog instead of
        // showing empty fields.
        if (arguments?.getSerializable("DATA") != null) {
            notice = arguments?.getSerializable("DATA") as SystemNoticeBean
        } else {
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_notice, container, false)
        // remembers that this notice has been closed, keyed by the notice id
        var noticeId by Preference(notice?.id ?: "", "")
        view.findViewById<AppCompatTextView>(R.id.tv_title).text = notice?.title
        // Null content becomes an empty string, and the text passes through
        // HtmlUtils.convertParagraphToSpan before RichText renders it into tv_content.
        RichText.from(HtmlUtils.convertParagraphToSpan(notice?.content ?: "")).into(view.findViewById<AppCompatTextView>(R.id.tv_content))

        view.findViewById<AppCompatImageButton>(R.id.btn_close).setOnClickListener { v ->
            run {
                dismiss()
                // Only a non-forced notice records its id; when is_forced_exit is true, the app
                // process ends with status 0 right after dismiss().
                if (notice?.is_forced_exit == true) {
                    exitProcess(0)
                } else {
                    noticeId = notice?.id ?: ""
                }
            }
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        val dialogWindow = dialog?.window
        val lp = dialogWindow?.attributes
        lp?.width = DensityUtils.dpToPx(300f)
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.dimAmount = 0.3f
        // Writing the edited attributes back makes the window apply the 300dp width, the content
        // height and the 0.3 dim.
        dialogWindow?.attributes = lp
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
