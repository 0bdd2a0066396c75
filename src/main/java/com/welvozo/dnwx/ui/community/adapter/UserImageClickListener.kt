/*
 * Click listener for a comment's avatar. A tap launches CommunityUserActivity with the author's
 * student_id, started from the row view's context.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.bean.InvitationComment
import com.welvozo.dnwx.ui.community.activity.CommunityUserActivity

class UserImageClickListener(
	private val itemView: View,
	private val adapter: InvitationCommentAdapter,
	private val item: InvitationComment,
	private val holder: RecyclerView.ViewHolder
) : View.OnClickListener {
	override fun onClick(v: View) {
		CommunityUserActivity.launch(itemView.context, item.student_id)
	}
}
