/*
 * Clickable span laid over a first-level comment's whole text by the adapter's full bind. A tap
 * passes the row's current layout position and the comment to the adapter's itemClickListener, but
 * only when the comment is not deleted. When drawn, the text uses colorThirdText for deleted
 * comments and colorSecondText otherwise, with no underline.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.InvitationComment

// 跳转
class CommentClickSpan(
	private val itemView: View,
	private val adapter: InvitationCommentAdapter,
	private val item: InvitationComment,
	private val holder: RecyclerView.ViewHolder
) : ClickableSpan() {
	override fun onClick(widget: View) {
		if (!item.is_deleted) {
			adapter.itemClickListener?.invoke(holder.layoutPosition, item)
		}
	}

	override fun updateDrawState(ds: TextPaint) {
		//设置文字颜色
		ds.color =					 ContextCompat.getColor(
			itemView.context,
			if (item.is_deleted) {
				R.color.colorThirdText
			} else {
				R.color.colorSecondText
			}
		)
		// 设置是否显示下划线
		ds.isUnderlineText = false
	}
}
