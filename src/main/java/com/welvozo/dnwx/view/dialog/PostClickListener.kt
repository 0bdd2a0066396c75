/*
 * Handles taps on the notice image by opening InvitationDetailActivity with the bean's post_id,
 * started from the dialog view's context, then dismissing the dialog.
 */
package com.welvozo.dnwx.view.dialog

import android.view.View
import com.welvozo.dnwx.bean.AlertNoticeBean
import com.welvozo.dnwx.ui.community.activity.InvitationDetailActivity

internal class PostClickListener(
    private val bean: AlertNoticeBean,
    private val view: View,
    private val dialog: AlertNoticeDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        InvitationDetailActivity.launch(view.context, bean.post_id)
        dialog.dismiss()
    }
}
