/*
 * Opens the community user page for the author of a reply row when that row's avatar is tapped.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.bean.InvitationComment
import com.welvozo.dnwx.ui.community.activity.CommunityUserActivity

internal class AvatarClickListener(
    private val view: View,
    private val adapter: ReplayAdapter,
    private val comment: InvitationComment,
    private val holder: RecyclerView.ViewHolder,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Uses the comment's student_id, the reply's own author, not reply_student_id.
        CommunityUserActivity.launch(view.context, comment.student_id)
    }
}
