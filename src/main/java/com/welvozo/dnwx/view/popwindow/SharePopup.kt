/*
 * Builds an action and share sheet from R.layout.pop_share and shows it in a full-width
 * PopupWindow. The modeType value picks which rows and buttons are visible. All setup happens in
 * init, in a fixed order: views and click handlers first, then the window is created, then its
 * background, touch and animation are set. Callers assign clickListener to receive an integer
 * action code for each button, then call show. While the popup is open, show dims the host
 * Activity's window, and its dismiss listener restores the window afterwards.
 */
package com.welvozo.dnwx.view.popwindow

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.welletec.baselibs.utils.Preference
import com.welvozo.dnwx.R

/**
 * modeType should be one of the Factory MODE_ constants. mUserId is read only in MODE_ALL, where
 * it decides whether report or delete is offered.
 */
class SharePopup(val context: Activity, val modeType: Int, val mUserId: String) {

    companion object Factory {
        const val MODE_ALL = 0
        const val MODE_SIMPLE = 1
        const val MODE_NO_SQ_QQ = 2
        const val MODE_BOTTOM_ONLY = 3

        /**
         * Convenience constructor; user_id matters only when modeType is MODE_ALL.
         */
        fun create(context: Activity, modeType: Int, user_id: String = ""): SharePopup {
            return SharePopup(context, modeType, user_id)
        }
    }

    private val contentView: View = LayoutInflater.from(context)
        .inflate(R.layout.pop_share, null, false)

    private val popupWindow: PopupWindow

    /**
     * Receives codes 0 to 8 from the button handlers below; when it is null, a tap only closes the
     * popup.
     */
    var clickListener: ((Int) -> Unit)? = null
    private var showing = false

    init {
        applyModeVisibility()
        // The final true makes the window focusable, so it takes input focus from the Activity
        // while open.
        popupWindow = PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
        configurePopup()
    }

    private fun applyModeVisibility() {
        // A modeType outside the four constants matches no branch, so every view keeps the
        // visibility set in the layout, but the click handlers below are still attached.
        when (modeType) {
            MODE_ALL -> {
                contentView.findViewById<View>(R.id.top_line).visibility = View.VISIBLE
                contentView.findViewById<View>(R.id.top_ly).visibility = View.VISIBLE
                contentView.findViewById<View>(R.id.bottom_line).visibility = View.VISIBLE
                contentView.findViewById<View>(R.id.bottom_text).visibility = View.VISIBLE
                contentView.findViewById<View>(R.id.bottom_ly).visibility = View.VISIBLE
                contentView.findViewById<View>(R.id.btn_sq).visibility = View.GONE
                contentView.findViewById<View>(R.id.btn_qq).visibility = View.GONE
                contentView.findViewById<View>(R.id.btn_wb).visibility = View.GONE
                contentView.findViewById<View>(R.id.btn_wx_pyq).visibility = View.GONE
                // Read through the Preference delegate under the "user_id" key, once per
                // construction, just for the comparison below.
                val userId: String by Preference("user_id", "")
                contentView.findViewById<View>(R.id.btn_copy).visibility = View.GONE
                // If mUserId equals the stored id, delete is shown and report hidden; for any
                // other id, report is shown and delete hidden.
                if (mUserId == userId) {
                    contentView.findViewById<View>(R.id.btn_report).visibility = View.GONE
                    contentView.findViewById<View>(R.id.btn_delete).visibility = View.VISIBLE
                } else {
                    contentView.findViewById<View>(R.id.btn_report).visibility = View.VISIBLE
                    contentView.findViewById<View>(R.id.btn_delete).visibility = View.GONE
                }
            }
            MODE_SIMPLE -> {
                contentView.findViewById<View>(R.id.top_line).visibility = View.GONE
                contentView.findViewById<View>(R.id.top_ly).visibility = View.GONE
                contentView.findViewById<View>(R.id.bottom_line).visibility = View.VISIBLE
                contentView.findViewById<View>(R.id.bottom_text).visibility = View.VISIBLE
                contentView.findViewById<View>(R.id.bottom_ly).visibility = View.VISIBLE
                contentView.findViewById<View>(R.id.btn_qq).visibility = View.GONE
                contentView.findViewById<View>(R.id.btn_wb).visibility = View.GONE
            }
            MODE_NO_SQ_QQ -> {
                contentView.findViewById<View>(R.id.top_line).visibility = View.GONE
                contentView.findViewById<View>(R.id.top_ly).visibility = View.GONE
                contentView.findViewById<View>(R.id.bottom_line).visibility = View.VISIBLE
                contentView.findViewById<View>(R.id.bottom_text).visibility = View.VISIBLE
                contentView.findViewById<View>(R.id.bottom_ly).visibility = View.VISIBLE
                contentView.findViewById<View>(R.id.btn_sq).visibility = View.GONE
                contentView.findViewById<View>(R.id.btn_qq).visibility = View.GONE
                contentView.findViewById<View>(R.id.btn_wb).visibility = View.GONE
                contentView.findViewById<View>(R.id.btn_wx_pyq).visibility = View.GONE
            }
            MODE_BOTTOM_ONLY -> {
                contentView.findViewById<View>(R.id.top_line).visibility = View.GONE
                contentView.findViewById<View>(R.id.top_ly).visibility = View.GONE
                contentView.findViewById<View>(R.id.bottom_line).visibility = View.VISIBLE
                contentView.findViewById<View>(R.id.bottom_text).visibility = View.VISIBLE
                contentView.findViewById<View>(R.id.bottom_ly).visibility = View.VISIBLE
                contentView.findViewById<View>(R.id.btn_sq).visibility = View.GONE
                contentView.findViewById<View>(R.id.btn_qq).visibility = View.GONE
                contentView.findViewById<View>(R.id.btn_wb).visibility = View.GONE
            }
        }

        // Each button reports its action code to clickListener, then closes the popup
        contentView.findViewById<View>(R.id.btn_update).setOnClickListener {
            // Codes: 0 update, 1 copy, 2 delete, 3 report, 4 sq, 5 qq, 6 wb, 7 wx_pyq, 8 wx;
            // callers switch on these numbers, so changing one breaks them.
            clickListener?.invoke(0)
            dismissPopup()
        }
        contentView.findViewById<View>(R.id.btn_copy).setOnClickListener {
            clickListener?.invoke(1)
            dismissPopup()
        }
        contentView.findViewById<View>(R.id.btn_delete).setOnClickListener {
            clickListener?.invoke(2)
            dismissPopup()
        }
        contentView.findViewById<View>(R.id.btn_report).setOnClickListener {
            clickListener?.invoke(3)
            dismissPopup()
        }
        contentView.findViewById<View>(R.id.btn_sq).setOnClickListener {
            clickListener?.invoke(4)
            dismissPopup()
        }
        contentView.findViewById<View>(R.id.btn_qq).setOnClickListener {
            clickListener?.invoke(5)
            dismissPopup()
        }
        contentView.findViewById<View>(R.id.btn_wb).setOnClickListener {
            clickListener?.invoke(6)
            dismissPopup()
        }
        contentView.findViewById<View>(R.id.btn_wx_pyq).setOnClickListener {
            clickListener?.invoke(7)
            dismissPopup()
        }
        contentView.findViewById<View>(R.id.btn_wx).setOnClickListener {
            clickListener?.invoke(8)
            dismissPopup()
        }
        // Cancel only closes the popup; clickListener is not called.
        contentView.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dismissPopup()
        }
    }

    private fun configurePopup() {
        // A transparent background combined with isOutsideTouchable lets a tap outside the window
        // close it.
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.animationStyle = R.style.pop_translate
    }

    /**
     * Called from every button handler; popupWindow is read only at click time, after init has
     * assigned it, so attaching handlers before the window exists is fine.
     */
    private fun dismissPopup() {
        popupWindow.dismiss()
        showing = false
    }

    /**
     * gravity, x and y go straight to showAtLocation in parent's window.
     */
    fun show(parent: View, gravity: Int, x: Int, y: Int) {
        popupWindow.showAtLocation(parent, gravity, x, y)
        showing = true
        // Set again on each show, replacing the previous listener; it undoes the dimming whether
        // the popup closes by button, outside tap or back key.
        popupWindow.setOnDismissListener {
            val lp = context.window.attributes
            lp.alpha = 1f
            context.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            context.window.attributes = lp
        }
        // Dims the Activity to 0.7 alpha; the attributes object must be assigned back to the
        // window for the change to apply.
        val lp = context.window.attributes
        lp.alpha = 0.7f
        context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        context.window.attributes = lp
    }
}
