/*
 * Asks the user to turn on notifications, with one button that opens the system notification
 * settings for this app and one that closes the dialog. Closing records 1 in the "notice_tip"
 * preference, which defaults to 0, before dismissing. The open button leaves the dialog showing.
 * show() displays the dialog as non-cancelable, and onStart sizes the window to 300dp wide.
 */
package com.welvozo.dnwx.view.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.app.utils.DensityUtils
import com.welletec.baselibs.utils.Preference
import com.welvozo.dnwx.R

class OpenNoticeDialog : DialogFragment() {

    companion object Launcher {
        fun show(
                fragmentManager: FragmentManager
        ): OpenNoticeDialog {
            val dialog = OpenNoticeDialog()
            dialog.show(fragmentManager, "")
            dialog.isCancelable = false
            return dialog
        }
    }

    /**
     * Backed by Preference under the key "notice_tip", so reads and writes go through the delegate
     * rather than a plain field.
     */
    private var noticeTip by Preference("notice_tip", 0)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_open_notice, container, false)
        view.findViewById<AppCompatImageButton>(R.id.btn_close).setOnClickListener {
            noticeTip = 1.toInt()
            dismiss()
        }
        view.findViewById<AppCompatButton>(R.id.btn_open).setOnClickListener {
            val mIntent = Intent()
            // The settings entry point depends on the API level. Android 8.0 and later take the
            // package under the android.provider.extra.APP_PACKAGE key, 5.0 to 7.1 take
            // app_package plus app_uid, and older releases fall back to this app's details page
            // through a package: URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                mIntent.putExtra("android.provider.extra.APP_PACKAGE", activity?.packageName)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                mIntent.putExtra("app_package", activity?.packageName)
                mIntent.putExtra("app_uid", activity?.applicationInfo?.uid)
            }
            // below Android 5.0
            else {
                mIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                mIntent.data = Uri.fromParts("package", activity?.packageName, null)
            }
            // NEW_TASK lets the settings screen start in its own task.
            mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(mIntent)
        }

        return view
    }

    /**
     * Window attributes are set in onStart, after the dialog and its window exist; the width is
     * 300dp converted to pixels.
     */
    override fun onStart() {
        super.onStart()
        val dialogWindow = dialog?.window
        val lp = dialogWindow?.attributes
        lp?.width = DensityUtils.dpToPx(300f)
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.dimAmount = 0.3f
        dialogWindow?.attributes = lp
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
