/*
 * Shows a list of reply and comment records as rows built from item_user_reply, one row per
 * ReplyList in data. Each row is bound in two separate ways: who wrote it, and what it answered.
 * When the row's student_id equals the stored user id, the row is labelled as the current user,
 * uses that user's avatar from UserInfoLiveData and shows a delete button. Avatar taps open the
 * author's page and row taps open the post. Delete taps are handed to onDeleteListener, so the
 * caller changes data and notifies the adapter.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.livedata.UserInfoLiveData
import com.welletec.baselibs.utils.Preference
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ReplyList
import com.welvozo.dnwx.ui.community.activity.CommunityUserActivity
import com.welvozo.dnwx.ui.community.activity.InvitationDetailActivity
import com.app.utils.EmojiUtils
import com.app.utils.ImageLoader
import com.app.utils.TimeUtils

@Suppress("DEPRECATION", "DEPRECATION")
class UserReplyAdapter(val context: Context?, val data: MutableList<ReplyList>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the row's layout position at tap time and the bound item. The adapter removes
     * nothing itself.
     */
    var onDeleteListener: ((Int, ReplyList) -> Unit)? = null

    /**
     * Read through the Preference delegate on every access, so each bind compares against the
     * currently stored value.
     */
    private val userId: String by Preference("user_id", "")

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        holder.itemView.apply {
            // Both branches set delete visibility, name and avatar, so a recycled row never keeps
            // the previous row's state.
            if (item.student_id == userId) {
                findViewById<AppCompatTextView>(R.id.btn_delete).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_user_name).text = "我"
                ImageLoader.loadHeadImage(
                    context, UserInfoLiveData.value?.head_photo,
                    findViewById(R.id.user_img)
                )

            } else {
                findViewById<AppCompatTextView>(R.id.btn_delete).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tv_user_name).text = item.nickname
                ImageLoader.loadHeadImage(context, item.headPhoto,
                    findViewById(R.id.user_img))
            }

            // comment_type 1 is a comment on a post; any other value is treated as a reply to a
            // comment. For comments, post_type 0 shows the post title and any other post_type
            // shows the post content with emojis.
            if (item.comment_type == 1) {//评论
                findViewById<AppCompatTextView>(R.id.tv_reply_type).text = "评论了"
                if (item.post_type == 0) {
                    findViewById<AppCompatTextView>(R.id.tv_reply_user_name).text = "文章"
                    findViewById<AppCompatTextView>(R.id.tv_reply_comment).text = item.title
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_reply_user_name).text = "想法"
                    findViewById<AppCompatTextView>(R.id.tv_reply_comment).text =
                        EmojiUtils.addEmojis(context,
                            findViewById(R.id.tv_reply_comment),
                            item.post_content)
                }
            } else {//回复
                // A deleted target comment shows the delete_comment string resource in place of
                // its content.
                findViewById<AppCompatTextView>(R.id.tv_reply_type).text = "回复了"
                findViewById<AppCompatTextView>(R.id.tv_reply_user_name).text = item.reply_name
                findViewById<AppCompatTextView>(R.id.tv_reply_comment).text =
                    EmojiUtils.addEmojis(context,
                        findViewById(R.id.tv_reply_comment),
                        if (item.reply_comment_is_deleted) context.resources.getString(R.string.delete_comment) else item.reply_content)
            }
            // Inside apply, a bare context resolves to the item view's non-null context, not the
            // adapter's nullable field.
            findViewById<AppCompatTextView>(R.id.tv_time).text =
                TimeUtils.formatTimeAgo(item.time)
            findViewById<AppCompatTextView>(R.id.tv_comment).text =
                EmojiUtils.addEmojis(context, findViewById(R.id.tv_comment), item.content)
            findViewById<AppCompatImageView>(R.id.user_img).setOnClickListener {
                CommunityUserActivity.launch(context, item.student_id)
            }

            findViewById<AppCompatTextView>(R.id.btn_delete).setOnClickListener {
                // The position is read at tap time, so it stays correct after earlier rows were
                // removed without rebinding this one.
                onDeleteListener?.invoke(holder.layoutPosition, item)
            }

            setOnClickListener {
                // Uses the adapter's own nullable context explicitly, unlike the other calls in
                // this block.
                InvitationDetailActivity.launch(this@UserReplyAdapter.context, item.post_id)
            }

        }
    }

    /**
     * Passing parent with attachToRoot false gives the row proper layout params but leaves
     * attaching to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_user_reply, parent, false)
        return ViewHolder(view)
    }

}
