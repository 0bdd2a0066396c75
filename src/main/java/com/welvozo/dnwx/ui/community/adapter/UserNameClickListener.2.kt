package com.welvozo.dnwx.ui.community.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.bean.InvitationComment
import com.welvozo.dnwx.ui.community.activity.CommunityUserActivity

/**
 * 打开用户主页
 */
internal class UserNameClickListener(
    private val view: View,
    private val adapter: ReplayAdapter,
    private val comment: InvitationComment,
    private val holder: RecyclerView.ViewHolder,
) : View.OnClickListener {

    /**
     * Uses student_id like the avatar, so the avatar and the nickname both open the author's
     * profile.
     */
    override fun onClick(v: View) {
        CommunityUserActivity.launcher.start(view.context, comment.student_id)
    }
}
