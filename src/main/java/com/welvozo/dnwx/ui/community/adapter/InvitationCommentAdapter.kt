/*
 * Binds first-level comments, each with a nested ReplayAdapter list of replies, and turns taps
 * into callbacks that the owner sets as properties. A full bind builds every view and a fresh
 * ReplayAdapter for the row. Partial binds, keyed by the integer payload flags, refresh only the
 * like button, one reply's like state, the reply list, or the comment text. The reply list's like
 * and delete callbacks store the tapped reply index in item.mSelect, and replyPayload later reads
 * that index, so the owner should send replyPayload only after such a callback. Callbacks get
 * holder.layoutPosition read at tap time, not the position used at bind.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.utils.Preference
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.InvitationComment
import com.app.utils.EmojiUtils
import com.app.utils.ImageLoader
import com.app.utils.TimeUtils
import kotlinx.android.synthetic.main.item_invitation_comment.view.*

class InvitationCommentAdapter(
	val context: Context?,
	val data: List<InvitationComment>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	// Shown only for the current user's own comments that are not deleted; called with the row
	// position and the comment.
	var deleteListener: ((Int, InvitationComment) -> Unit)? = null// 删除评论
	// Arguments are the row position, the parent comment, the reply's index in reply_list, and the
	// reply; fired after mSelect is set.
	var replyCallback: ((Int, InvitationComment, Int, InvitationComment) -> Unit)? = null// 二级评论的删除
	// Arguments are the row position, the reply index and the reply.
	var replyLikeListener: ((Int, Int, InvitationComment) -> Unit)? = null// 二级评论的点赞
	var replyClickListener: ((Int, InvitationComment, InvitationComment) -> Unit)? = null// 二级评论的文字点击跳转
	var likeListener: ((Int, InvitationComment) -> Unit)? = null// 一级评论的点赞 回调对应的 item position 、item data
	// Shared by the row click and both clickable spans, none of which fire it for a deleted
	// comment.
	var itemClickListener: ((Int, InvitationComment) -> Unit)? = null// 一级评论的文字部分点击跳转回复
	var showAllListener: ((InvitationComment) -> Unit)? = null// 展开全部的回复

	// Flags are matched by equality against payloads[0]; any other value leaves the row unchanged.
	val likePayload = 100// 点赞的payload标记
	val replyPayload = 101// 点赞的二级评论的payload 标记
	val replyListPayload = 102// 二级评论列表payload 标记
	val contentPayload = 103// 评论内容 payload 标记

	// Compared with each comment's student_id to decide whether its delete button shows.
	private val userId: String by Preference("user_id", "")

	override fun getItemCount(): Int {
		return data.size
	}

	@SuppressLint("SetTextI18n")
	override fun onBindViewHolder(
		holder: RecyclerView.ViewHolder,
		position: Int,
		payloads: MutableList<Any>
	) {
		val item = data[position]

		// An empty list asks for a full rebind, so the row is rebuilt from scratch.
		if (payloads.isEmpty()) {
			onBindViewHolder(holder, position)
		} else {
			// Only the first payload is handled; further payloads merged into the same pass are
			// not applied.
			when (payloads[0]) {
				likePayload -> {
					holder.itemView.btn_like.text = item.like_count.toString()
					holder.itemView.btn_like.isSelected = item.is_like
				}

				replyPayload -> {
					// 点赞二级评论
					val replyAdapter = holder.itemView.rl_replay.adapter as ReplayAdapter
					// Refreshes just the reply at mSelect, the index recorded by onLikeClick,
					// using the nested adapter's own like payload; the cast relies on the full
					// bind having installed a ReplayAdapter.
					replyAdapter.notifyItemChanged(item.mSelect, replyAdapter.likePayload)
				}

				replyListPayload -> {// 二级评论列表改变
					if (item.reply_list?.isNotEmpty() == true) {
						holder.itemView.rl_replay.visibility = View.VISIBLE
						holder.itemView.bottom_view.visibility = View.VISIBLE
						val adapter = holder.itemView.rl_replay.adapter as ReplayAdapter
						// Keeps the existing nested adapter and swaps its data, so the reply
						// listeners set at full bind stay attached.
						adapter.data = item.reply_list ?: ArrayList()
						adapter.notifyDataSetChanged()

						// A reply_total_count of 5 shows 显示全部（5）; a count of 2 or less hides the
						// link.
						if (item.reply_total_count > 2) {
							holder.itemView.tv_replay_num.text = "显示全部（" + item.reply_total_count + "）"
							holder.itemView.tv_replay_num.visibility = View.VISIBLE
						} else {
							holder.itemView.tv_replay_num.visibility = View.GONE
						}
					} else {
						holder.itemView.rl_replay.visibility = View.GONE
						holder.itemView.tv_replay_num.visibility = View.GONE
						holder.itemView.bottom_view.visibility = View.GONE
					}
				}

				contentPayload -> {
					// A deleted comment shows the delete_comment string in place of its text.
					val value = if (item.is_deleted) {
						holder.itemView.context.resources.getString(R.string.delete_comment)
					} else {
						item.comment
					}
					//新建一个可以添加属性的文本对象
					val ss = SpannableString(value)

					//新建一个属性对象,设置文字的前景色
					val span = ContentClickSpan(holder.itemView, this, payloads, item, holder)

					//附加属性到文本
					ss.setSpan(span, 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

					// LinkMovementMethod lets the ClickableSpan receive taps inside the TextView.
					holder.itemView.tv_content.movementMethod =
						LinkMovementMethod.getInstance()

					holder.itemView.tv_content.text =
						EmojiUtils.addEmojis(holder.itemView.context, holder.itemView.tv_content, ss)
					holder.itemView.btn_like.isEnabled = !item.is_deleted

					// Hidden whatever the owner, unlike the full bind's ownership check.
					holder.itemView.btn_delete.visibility = View.GONE// 隐藏删除
				}
			}
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		// Inflated with the parent for layout params but not attached, because RecyclerView
		// attaches it.
		val view = LayoutInflater.from(context).inflate(
			R.layout.item_invitation_comment,
			parent,
			false
		)
		return ViewHolder(view)
	}

	// Plain holder; views are reached through the synthetic itemView properties.
	class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

	@SuppressLint("SetTextI18n", "ClickableViewAccessibility")
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val item = data[position]

		holder.itemView.apply {
			// Inside apply, context resolves to the item view's context, not the adapter's
			// nullable constructor argument.
			ImageLoader.loadHeadImage(context, item.headPhoto, user_img)

			// 用户名
			tv_user_name.text = item.nickname


			val value = if (item.is_deleted) {
				context.resources.getString(R.string.delete_comment)
			} else {
				item.comment
			}
			//新建一个可以添加属性的文本对象
			val ss = SpannableString(value)

			//新建一个属性对象,设置文字的前景色
			val span = CommentClickSpan(this, this@InvitationCommentAdapter, item, holder)

			//附加属性到文本
			ss.setSpan(span, 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

			tv_content.movementMethod =
				LinkMovementMethod.getInstance()


			tv_content.text = EmojiUtils.addEmojis(context, tv_content, ss)

			// 底栏功能
			btn_like.text = if (item.like_count > 9999) "9999+" else item.like_count.toString()
			btn_like.isSelected = item.is_like
			// A deleted comment can no longer be liked.
			btn_like.isEnabled = !item.is_deleted
			// Relative time, then a tab-separated dot and the 回复 label.
			tv_time.text = "${TimeUtils.formatTimeAgo(
				item.create_time
			)}\t.\t回复"

			// 是否显示删除
			btn_delete.visibility = if (userId == item.student_id && !item.is_deleted) {
				View.VISIBLE
			} else {
				View.GONE
			}

			/**
			 * 第二级评论
			 */
			rl_replay.layoutManager = LinearLayoutManager(context)

			// A new ReplayAdapter on every full bind, whose callbacks capture this item and
			// holder, so a recycled row gets fresh closures.
			val replyListener = ReplayAdapter(context, item.reply_list ?: ArrayList())

			// 二级评论内容点击跳转 回调
			replyListener.onContentClick = { _, data ->
				replyClickListener?.invoke(holder.layoutPosition, item, data)
			}

			// 二级评论点赞
			replyListener.onLikeClick = { position, data ->
				// 点赞回复点击位置记录
				item.mSelect = position
				replyLikeListener?.invoke(holder.layoutPosition, position, data)
			}

			// Records the reply index in mSelect before the callback, like onLikeClick, so a later
			// partial bind can find it.
			replyListener.onDeleteClick = { position, data ->
				item.mSelect = position
				replyCallback?.invoke(holder.layoutPosition, item, position, data)
			}

			rl_replay.adapter = replyListener

			// This visibility logic repeats the replyListPayload branch; keep both in step when
			// changing either.
			if (item.reply_list?.isNotEmpty() == true) {
				holder.itemView.rl_replay.visibility = View.VISIBLE
				holder.itemView.bottom_view.visibility = View.VISIBLE
				if (item.reply_total_count > 2) {
					holder.itemView.tv_replay_num.text = "显示全部（" + item.reply_total_count + "）"
					holder.itemView.tv_replay_num.visibility = View.VISIBLE
				} else {
					holder.itemView.tv_replay_num.visibility = View.GONE
				}
			} else {
				holder.itemView.rl_replay.visibility = View.GONE
				holder.itemView.tv_replay_num.visibility = View.GONE
				holder.itemView.bottom_view.visibility = View.GONE
			}
		}

		/**
		 * Tapping the avatar or the name opens the author's profile, including for deleted
		 * comments.
		 */
		holder.itemView.user_img.setOnClickListener(
			UserImageClickListener(
				holder.itemView,
				this,
				item,
				holder
			)
		)
		holder.itemView.tv_user_name.setOnClickListener(
			UserNameClickListener(
				holder.itemView,
				this,
				item,
				holder
			)
		)

		// 一级评论点赞
		holder.itemView.btn_like.setOnClickListener {
			// 回调对应的 item position postion 、item data
			likeListener?.invoke(holder.layoutPosition, item)
		}

		holder.itemView.btn_delete.setOnClickListener { deleteListener?.invoke(holder.layoutPosition, item) }

		// 显示全部点击事件
		holder.itemView.tv_replay_num.setOnClickListener { showAllListener?.invoke(item) }

		/**
		 * A tap on the whole row acts like a tap on the comment text span.
		 */
		holder.itemView.setOnClickListener { if (!item.is_deleted) itemClickListener?.invoke(holder.layoutPosition, item) }
	}
}
