/*
 * Binds reply comments into item_invitation_replay rows. Each row shows an avatar, a name and a
 * "回复 name：text" line with clickable spans, plus a relative time, a delete button and a like
 * button. A full bind sets every view and listener. A partial bind keyed by likePayload or
 * replyPayload refreshes only the like button or only the reply line. The host supplies data and
 * three callbacks; each click reports holder.layoutPosition and the comment, so the host can act
 * and then rebind.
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
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.app.utils.EmojiUtils
import com.app.utils.ImageLoader
import com.app.utils.TimeUtils
import com.welletec.baselibs.utils.Preference
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.InvitationComment

class ReplayAdapter(
    val context: Context?,
    var data: List<InvitationComment>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The current user's id, read through Preference under "user_id". It is compared with each
     * comment's student_id to decide whether delete is offered.
     */
    private val userId: String by Preference("user_id", "")

    /**
     * Values matched against payloads[0] in the partial bind: likePayload refreshes only the like
     * button, and replyPayload refreshes only the reply line.
     */
    val likePayload = 100
    val replyPayload = 101

    /**
     * Callbacks set by the host, each given the row's layout position and its comment. If one is
     * left null, the matching click does nothing.
     */
    var onContentClick: ((Int, InvitationComment) -> Unit)? = null
    var onDeleteClick: ((Int, InvitationComment) -> Unit)? = null
    var onLikeClick: ((Int, InvitationComment) -> Unit)? = null

    override fun getItemCount() = data.size


    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full rebind. Only the first payload is inspected, and any
        // other value changes nothing.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val content = data[position]
            holder.itemView.apply {
                when (payloads[0]) {
                    likePayload -> {
                        findViewById<AppCompatTextView>(R.id.btn_like).apply {
                            isSelected = content.is_like
                            // Counts are capped for display: 12000 shows "9999+", while 9999 shows
                            // "9999".
                            text = if (content.like_count > 9999) "9999+" else "${content.like_count}"
                        }
                    }

                    replyPayload -> {
                        // 回复 plus a tab makes three characters, so the name starts at index 3. A
                        // deleted comment shows the delete_comment string in place of its text.
                        val s = "回复\t${content.reply_name}：" + if (content.is_deleted) context.resources.getString(
                            R.string.delete_comment
                        ) else content.comment
                        val spannableString = SpannableString(s)

                        val authorSpan = PayloadReplyAuthorSpan(this, this@ReplayAdapter, payloads,
                            content, holder)
                        val contentSpan =
                            PayloadReplyContentSpan(this, this@ReplayAdapter, payloads, content, holder)
                        // For reply_name "Tom" the author span covers [3, 6). The content span
                        // below starts at 6, so on this path it also covers the full-width colon.
                        spannableString.setSpan(
                            authorSpan,
                            3,
                            3 + content.reply_name.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannableString.setSpan(
                            contentSpan,
                            3 + content.reply_name.length,
                            spannableString.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        findViewById<AppCompatTextView>(R.id.tv_content).apply {
                            movementMethod = LinkMovementMethod.getInstance()
                            // LinkMovementMethod is what lets the ClickableSpans receive taps. The
                            // emoji pass runs on the text after the spans are set.
                            text = EmojiUtils.addEmojisToSpannable(holder.itemView.context, this, spannableString)
                        }
                        // This path hides delete and disables like whatever the comment's
                        // ownership or deleted state.
                        findViewById<AppCompatTextView>(R.id.btn_delete).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.btn_like).isEnabled = false
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_invitation_replay, parent, false)
        )
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val content = data[position]
        holder.itemView.apply {
            ImageLoader.loadHeadImage(
                context,
                content.headPhoto,
                findViewById(R.id.user_img)
            )
            findViewById<AppCompatTextView>(R.id.tv_user_name).text = content.nickname

            // Inside apply, context is the item view's context, so resources resolve without going
            // through the adapter's nullable context.
            val s =
                "回复\t${content.reply_name}：" + if (content.is_deleted) context.resources.getString(
                    R.string.delete_comment
                ) else content.comment
            val spannableString = SpannableString(s)
            val authorSpan = ReplyAuthorSpan(this, this@ReplayAdapter, content, holder)
            val contentSpan = ReplyContentSpan(this, this@ReplayAdapter, content, holder)
            spannableString.setSpan(
                authorSpan,
                3,
                3 + content.reply_name.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // On this path the content span starts one past the name and skips the colon: with
            // "Tom" it begins at 7.
            spannableString.setSpan(
                contentSpan,
                3 + content.reply_name.length + 1,
                spannableString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            findViewById<AppCompatTextView>(R.id.tv_content).apply {
                movementMethod = LinkMovementMethod.getInstance()
                text = EmojiUtils.addEmojisToSpannable(holder.itemView.context, this, spannableString)
            }

            findViewById<AppCompatTextView>(R.id.tv_time).text =
                TimeUtils.formatTimeAgo(content.create_time) + "\t.\t回复"
            findViewById<AppCompatTextView>(R.id.btn_delete).visibility =
                if (userId == content.student_id && !content.is_deleted) View.VISIBLE else View.GONE
            findViewById<AppCompatTextView>(R.id.btn_like).apply {
                text = if (content.like_count > 9999) "9999+" else "${content.like_count}"
                isSelected = content.is_like
                // A deleted comment keeps its count visible, but its like button cannot be
                // pressed.
                isEnabled = !content.is_deleted
            }

            findViewById<AppCompatImageView>(R.id.user_img).setOnClickListener(
                AvatarClickListener(this, this@ReplayAdapter, content, holder)
            )

            findViewById<AppCompatTextView>(R.id.tv_user_name).setOnClickListener(
                UserNameClickListener(this, this@ReplayAdapter, content, holder)
            )

            findViewById<AppCompatTextView>(R.id.btn_delete).setOnClickListener {
                // The position is read at click time, not captured from position, so taps after
                // insertions or removals report the row's current index.
                onDeleteClick?.invoke(holder.layoutPosition, content)
            }
            findViewById<AppCompatTextView>(R.id.btn_like).setOnClickListener {
                onLikeClick?.invoke(holder.layoutPosition, content)
            }
            holder.itemView.setOnClickListener {
                // A tap on the whole row forwards to onContentClick, as the content span does,
                // except on deleted comments.
                if (!content.is_deleted) onContentClick?.invoke(holder.layoutPosition, content)
            }
        }
    }
}
