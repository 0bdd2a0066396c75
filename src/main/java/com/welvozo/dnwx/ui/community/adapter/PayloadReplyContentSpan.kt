/*
 * Covers the reply text in a row refreshed through the reply payload path. Taps go to the
 * adapter's onContentClick, and the text color marks deleted comments.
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
class PayloadReplyContentSpan(
    private val view: View,
    private val adapter: ReplayAdapter,
    private val list: MutableList<Any>,
    private val comment: InvitationComment,
    private val holder: RecyclerView.ViewHolder,
) : ClickableSpan() {
    override fun onClick(widget: View) {
        // Taps on deleted comments are ignored. layoutPosition is read at click time, so the
        // callback gets the row's current index.
        if (!comment.is_deleted) adapter.onContentClick?.invoke(holder.layoutPosition, comment)
    }

    override fun updateDrawState(ds: TextPaint) {
        // Deleted comments draw in colorThirdText and all others in colorSecondText.
        ds.color =
            ContextCompat.getColor(
                view.context,
                if (comment.is_deleted) R.color.colorThirdText else R.color.colorSecondText
            )
        ds.isUnderlineText = false
    }

}
