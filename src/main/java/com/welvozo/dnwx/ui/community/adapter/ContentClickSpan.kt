/*
 * Span attached by the adapter's contentPayload partial bind, when only the comment text changes.
 * It clicks and colours text like CommentClickSpan, and a tap reaches itemClickListener only for
 * comments that are not deleted.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.InvitationComment

class ContentClickSpan(
	private val itemView: View,
	private val adapter: InvitationCommentAdapter,
	private val payloads: List<Any>,
	private val item: InvitationComment,
	private val holder: RecyclerView.ViewHolder
) : ClickableSpan() {
	override fun onClick(widget: View) {
		if (!item.is_deleted) {
			adapter.itemClickListener?.invoke(holder.layoutPosition, item)
		}
	}

	/**
	 * Runs each time the span draws, so the colour follows item.is_deleted as it stands at draw
	 * time.
	 */
	override fun updateDrawState(ds: TextPaint) {
		//设置文字颜色
		ds.color = ContextCompat.getColor(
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
