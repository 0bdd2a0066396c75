/*
 * Covers the reply text in a fully bound row. Taps are forwarded to the adapter's onContentClick,
 * and the text color signals deletion.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.InvitationComment

/**
 * 回复内容的点击事件回调
 */
class ReplyContentSpan(
    private val view: View,
    private val adapter: ReplayAdapter,
    private val comment: InvitationComment,
    private val holder: RecyclerView.ViewHolder,
) : ClickableSpan() {
    override fun onClick(widget: View) {
        // Taps on deleted comments are dropped. layoutPosition is read when tapped, so the index
        // matches the row's current place.
        if (!comment.is_deleted) adapter.onContentClick?.invoke(holder.layoutPosition, comment)
    }

    override fun updateDrawState(ds: TextPaint) {
        // Deleted text uses colorThirdText and live text uses colorSecondText.
        ds.color =
            ContextCompat.getColor(
                view.context,
                if (comment.is_deleted) R.color.colorThirdText else R.color.colorSecondText
            )
        ds.isUnderlineText = false
    }

}
