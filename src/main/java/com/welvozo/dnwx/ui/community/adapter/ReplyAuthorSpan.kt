/*
 * Styles the replied-to name in a fully bound reply row, drawing it blue with no underline and
 * opening that user's community page on tap. ReplayAdapter places it right after the
 * three-character prefix.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.InvitationComment
import com.welvozo.dnwx.ui.community.activity.CommunityUserActivity

/**
 * 打开用户主页
 */
class ReplyAuthorSpan(
    private val view: View,
    private val adapter: ReplayAdapter,
    private val comment: InvitationComment,
    private val holder: RecyclerView.ViewHolder,
) : ClickableSpan() {

    override fun onClick(widget: View) {
        // Uses reply_student_id, the user being answered, not the comment's author.
        CommunityUserActivity.launch(view.context, comment.reply_student_id)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = ContextCompat.getColor(view.context, R.color.color_blue)
        ds.isUnderlineText = false
    }
}
