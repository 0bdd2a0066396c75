/*
 * Shows a dialog with three permission buttons that cannot be cancelled by the user. Each button
 * is drawn either as granted (selected, black text, disabled) or as pending (white text,
 * clickable). newInstance shows the fragment and stores the three flags in companion fields, and
 * onCreateView passes them to updateButtons; callers call updateButtons again to refresh after a
 * permission changes. A tap on a pending button reports its index 1–3 through selectListener,
 * while the close button goes through closeListener.
 */
package com.welvozo.dnwx.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.welletec.baselibs.BaseApplication
import com.welvozo.dnwx.R
import com.app.utils.DensityUtils

class PermissionDialog : DialogFragment() {
    /**
     * These hold the buttons only after onCreateView runs; before that they are null and
     * updateButtons' safe calls leave no view changed.
     */
    private var permissionBtn1: TextView? = null
    private var permissionBtn2: TextView? = null
    private var permissionBtn3: TextView? = null

    /**
     * Receives 1, 2 or 3 for the tapped button; a granted button is disabled, so it never reports.
     */
    var selectListener: ((Int) -> Unit)? = null
    var closeListener: (() -> Unit)? = null

    companion object {
        /**
         * These are companion fields, so every instance shares one set of flags and reads the
         * values from the latest newInstance call when its view is built.
         */
        private var granted1: Boolean = false
        private var granted2: Boolean = false
        private var granted3: Boolean = false
        fun newInstance(
            fragmentManager: FragmentManager,
            granted1: Boolean,
            granted2: Boolean,
            granted3: Boolean
        ): PermissionDialog {
            val newFragment = PermissionDialog()
            // show only schedules the fragment transaction, so the flags assigned next are in
            // place before onCreateView reads them.
            newFragment.show(fragmentManager, "")
            this.granted1 = granted1
            this.granted2 = granted2
            this.granted3 = granted3
            // Back press and outside taps leave the dialog open, so only the close button or a
            // caller's dismiss ends it.
            newFragment.isCancelable = false
            return newFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val v = LayoutInflater.from(activity).inflate(R.layout.dialog_permission, container, false)
        permissionBtn1 = v.findViewById(R.id.btn_permission1)
        permissionBtn2 = v.findViewById(R.id.btn_permission2)
        permissionBtn3 = v.findViewById(R.id.btn_permission3)
        // Only the initial state comes from the shared flags; later changes need a direct call to
        // updateButtons.
        updateButtons(granted1, granted2, granted3)
        // The close button invokes closeListener and does not dismiss, so the listener must
        // close the dialog; when no listener is set, the dialog dismisses itself.
        v.findViewById<ImageView>(R.id.close_btn).setOnClickListener {
            closeListener?.invoke() ?: dismiss()
        }
        // Each tap reports its fixed index and leaves the dialog open; the caller decides whether
        // to dismiss.
        v.findViewById<TextView>(R.id.btn_permission1).setOnClickListener {
            selectListener?.invoke(1)
        }
        v.findViewById<TextView>(R.id.btn_permission2).setOnClickListener {
            selectListener?.invoke(2)
        }
        v.findViewById<TextView>(R.id.btn_permission3).setOnClickListener {
            selectListener?.invoke(3)
        }
        return v
    }

    override fun onStart() {
        //统一设置宽高、背景阴影
        super.onStart()
        // Runs on each start, after the window exists, so the width and dim below are applied
        // again every time the dialog starts.
        val dialogWindow = dialog?.window
        val lp = dialogWindow?.attributes
        // The window is 300 dp wide, converted to pixels by DensityUtils, its height wraps the
        // content, and 0.3 dims the screen behind lightly.
        lp?.width = DensityUtils.dp2px(300f)
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.dimAmount = 0.3F
        dialogWindow?.attributes = lp
    }

    /**
     * For each flag, true marks the button selected, black, labelled permission_ok and disabled,
     * and false reverses all four, so a button can go back to pending. It reads resources, so the
     * fragment must be attached when this is called.
     */
    fun updateButtons(granted1: Boolean, granted2: Boolean, granted3: Boolean) {
        if (granted1) {
            permissionBtn1?.isSelected = true
            permissionBtn1?.setTextColor(
                ContextCompat.getColor(
                    BaseApplication.getContext(),
                    R.color.color_black
                )
            )
            permissionBtn1?.text = resources.getString(R.string.permission_ok)
            permissionBtn1?.isEnabled = false
        } else {
            permissionBtn1?.isSelected = false
            permissionBtn1?.setTextColor(
                ContextCompat.getColor(
                    BaseApplication.getContext(),
                    R.color.color_white
                )
            )
            permissionBtn1?.text = resources.getString(R.string.permission_text)
            permissionBtn1?.isEnabled = true
        }

        if (granted2) {
            permissionBtn2?.isSelected = true
            permissionBtn2?.setTextColor(
                ContextCompat.getColor(
                    BaseApplication.getContext(),
                    R.color.color_black
                )
            )
            permissionBtn2?.text = resources.getString(R.string.permission_ok)
            permissionBtn2?.isEnabled = false
        } else {
            permissionBtn2?.isSelected = false
            permissionBtn2?.setTextColor(
                ContextCompat.getColor(
                    BaseApplication.getContext(),
                    R.color.color_white
                )
            )
            permissionBtn2?.text = resources.getString(R.string.permission_text)
            permissionBtn2?.isEnabled = true
        }

        if (granted3) {
            permissionBtn3?.isSelected = true
            permissionBtn3?.setTextColor(
                ContextCompat.getColor(
                    BaseApplication.getContext(),
                    R.color.color_black
                )
            )
            permissionBtn3?.text = resources.getString(R.string.permission_ok)
            permissionBtn3?.isEnabled = false
        } else {
            permissionBtn3?.isSelected = false
            permissionBtn3?.setTextColor(
                ContextCompat.getColor(
                    BaseApplication.getContext(),
                    R.color.color_white
                )
            )
            permissionBtn3?.text = resources.getString(R.string.permission_text)
            permissionBtn3?.isEnabled = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
