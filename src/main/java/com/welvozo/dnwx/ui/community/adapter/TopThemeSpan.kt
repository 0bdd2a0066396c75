/*
 * Clickable span over the '#theme#' prefix of a regular row; a tap opens TopicDetailActivity for
 * item.theme_id.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.InvitationList
import com.welvozo.dnwx.ui.community.activity.TopicDetailActivity

class TopThemeSpan(
    val view: View,
    val adapter: InvitationAdapter,
    val holder: RecyclerView.ViewHolder,
    val item: InvitationList,
    val position: Int
) : ClickableSpan() {
    override fun onClick(widget: View) {
        TopicDetailActivity.start(view.context, item.theme_id)
    }

    /**
     * Colors the theme color_blue without underline, setting it apart from the black
     * TopContentSpan title that follows it.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = ContextCompat.getColor(view.context, R.color.color_blue)
        ds.isUnderlineText = false
    }
}
