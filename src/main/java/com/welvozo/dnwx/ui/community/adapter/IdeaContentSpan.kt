/*
 * Clickable span over an idea post's body text: a tap opens InvitationDetailActivity for
 * item.post_id.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.InvitationList
import com.welvozo.dnwx.ui.community.activity.InvitationDetailActivity

class IdeaContentSpan(
    val view: View,
    val adapter: InvitationAdapter,
    val holder: RecyclerView.ViewHolder,
    val item: InvitationList,
    val position: Int
) : ClickableSpan() {
    override fun onClick(widget: View) {
        InvitationDetailActivity.launch(view.context, item.post_id)
    }

    /**
     * Overrides ClickableSpan's default link styling so the body draws in color_black without
     * underline, like ordinary text.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = ContextCompat.getColor(view.context, R.color.color_black)
        ds.isUnderlineText = false
    }

}
