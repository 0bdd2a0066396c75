/*
 * Inflates base_loading_dialog in the BaseLoadingDialog style and reports itself to LoadingUtils
 * every time it is shown.
 */
package com.welletec.baselibs.view.loadingDialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.welletec.baselibs.utils.LoadingUtils
import com.welvozo.dnwx.R

/**
 * A spinner with an optional message. An empty message shows the spinner alone.
 */
class LoadingDialog(context: Context, msg: String) : Dialog(context, R.style.BaseLoadingDialog) {

    init {
        setContentView(R.layout.base_loading_dialog)
        // Only outside touches are blocked. The back key can still cancel it, since a Dialog is
        // cancelable by default.
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.base_loading_text).apply {
            text = msg
            visibility = if (msg.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun show() {
        super.show()
        LoadingUtils.showing(this)
    }
}
