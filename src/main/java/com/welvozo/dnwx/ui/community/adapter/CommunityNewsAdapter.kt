/*
 * Binds a list of NewsList notification entries to rows of item_community_niews, all of which use
 * one layout. The constructor's type value picks, for the whole list, which branch of
 * onBindViewHolder runs. Inside that branch, each entry's operate_type picks the header labels and
 * the quoted content. onCreateViewHolder only inflates the row; every view is looked up and filled
 * again on each bind, so a branch must set each view it relies on, because rows are recycled. The
 * avatar and name open the actor's user page, and the row opens the post in every branch except
 * follows.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.NewsList
import com.welvozo.dnwx.ui.community.activity.CommunityUserActivity
import com.welvozo.dnwx.ui.community.activity.InvitationDetailActivity
import com.app.utils.EmojiUtils
import com.app.utils.ImageLoader
import com.app.utils.TimeUtils

/**
 * data is kept by reference and read on every bind, so a caller that changes the list must notify
 * the adapter; type stays fixed for the adapter's lifetime.
 */
class CommunityNewsAdapter(val context: Context?,
                           val data: List<NewsList>,
                           private val type:Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>()  {
    override fun getItemCount(): Int {
        return data.size
    }
    /**
     * Holds only the row view and caches no child views, so binding calls findViewById every time.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)



    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        /**
         * Inside the apply block below, context and this.context resolve to the row view's own
         * non-null context, not the adapter's nullable constructor parameter.
         */
        val communityNews = data[position]
        holder.itemView.apply {
            val headPhoto = communityNews.headPhoto
            val imageView: AppCompatImageView = findViewById(R.id.user_img)
            ImageLoader.loadHeadImage(context,headPhoto,imageView)

            val userName:TextView = findViewById(R.id.user_name)
            userName.text = communityNews.nickname

            val timeText:TextView = findViewById(R.id.tv_time)
            timeText.text = TimeUtils.formatTimeAgo(communityNews.send_time)

            // type: 0 likes, 1 comments and replies, 2 follows, 3 favourites
            when(type){
                0->{
                    findViewById<AppCompatImageView>(R.id.type_img).setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_like_news))
                    val newsTypeText : TextView = findViewById(R.id.tv_news_type)
                    newsTypeText.text = "点赞了"

                    // Only operate_type 3 (a post) and 4 (a comment) fill tv_content_type and
                    // tv_content; any other value leaves both views with the text from the row's
                    // previous binding.
                    when(communityNews.operate_type){
                        3->{
                            val contentType : TextView = findViewById(R.id.tv_content_type)
                            // post_type 0 is labelled as an article and shows post_title; any
                            // other value, e.g. 1, is labelled as a thought and shows
                            // post_content.
                            contentType.text = "你的${if (communityNews.post_type == 0) "文章" else "想法"}"

                            val content:TextView = findViewById(R.id.tv_content)
                            // content and contentText are the same tv_content view under two
                            // types; the AppCompatTextView is passed to EmojiUtils.addEmojis, and
                            // the value it returns becomes the text.
                            val contentText: AppCompatTextView = findViewById(R.id.tv_content)
                            content.text = EmojiUtils.addEmojis(context,contentText,
                                if (communityNews.post_type==0) communityNews.post_title else communityNews.post_content
                            )
                        }
                        4->{
                            val contentType : TextView = findViewById(R.id.tv_content_type)
                            contentType.text = "你的评论"

                            val content:TextView = findViewById(R.id.tv_content)
                            val contentText: AppCompatTextView = findViewById(R.id.tv_content)
                            content.text = EmojiUtils.addEmojis(context,contentText,if (communityNews.comment_is_deleted) context.resources.getString(R.string.delete_comment) else  communityNews.comment)
                        }
                    }

                    val commentTextView:TextView = findViewById(R.id.tv_comment)
                    // Likes have no comment body, so tv_comment is hidden here; the comments
                    // branch sets it visible again.
                    commentTextView.visibility = View.GONE

                    this.setOnClickListener {
                        InvitationDetailActivity.launch(context,communityNews.post_id)
                    }


                }
                1->{
                    findViewById<AppCompatImageView>(R.id.type_img).setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_reply_news))
                    findViewById<TextView>(R.id.tv_comment).visibility = View.VISIBLE
                    // operate_type 1 quotes the post (title or content, chosen by post_type as
                    // above), and 2 quotes reply_comment, which is replaced by delete_comment when
                    // reply_comment_is_deleted is true.
                    when(communityNews.operate_type){
                        1->{
                            val newsTypeText : TextView = findViewById(R.id.tv_news_type)
                            newsTypeText.text = "评论了"

                            val contentType : TextView = findViewById(R.id.tv_content_type)
                            contentType.text = "你的${if (communityNews.post_type == 0) "文章" else "想法"}"

                            val content:TextView = findViewById(R.id.tv_content)
                            val contentText: AppCompatTextView = findViewById(R.id.tv_content)
                            content.text = EmojiUtils.addEmojis(context,contentText,
                                if (communityNews.post_type == 0) communityNews.post_title else communityNews.post_content
                            )
                        }
                        2->{
                            val newsTypeText : TextView = findViewById(R.id.tv_news_type)
                            newsTypeText.text = " 回复了 "

                            val contentType : TextView = findViewById(R.id.tv_content_type)
                            contentType.text = "你的发言"

                            val content:TextView = findViewById(R.id.tv_content)
                            val contentText:AppCompatTextView = findViewById(R.id.tv_content)
                            content.text = EmojiUtils.addEmojis(context,contentText,
                                if (communityNews.reply_comment_is_deleted) context.resources.getString(R.string.delete_comment) else communityNews.reply_comment
                            )
                        }
                    }

                    // The new comment goes into tv_comment: with comment_is_deleted true it shows
                    // delete_comment in colorThirdText, otherwise comment in colorPrimaryText.
                    findViewById<AppCompatTextView>(R.id.tv_comment).setTextColor(ContextCompat.getColor(this.context, if (communityNews.comment_is_deleted) R.color.colorThirdText else R.color.colorPrimaryText))

                    val commentText:TextView = findViewById(R.id.tv_comment)
                    val commentContentText:AppCompatTextView = findViewById(R.id.tv_comment)
                    commentText.text =  EmojiUtils.addEmojis(context,commentContentText, if (communityNews.comment_is_deleted) context.resources.getString(R.string.delete_comment) else communityNews.comment)
                    this.setOnClickListener {
                        InvitationDetailActivity.launch(context,communityNews.post_id)
                    }
                }
                2->{
                    findViewById<AppCompatImageView>(R.id.type_img).setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_concern_news))
                    // Only operate_type 5 sets the header, and tv_content_type then reads 你; this
                    // branch never writes tv_content.
                    when(communityNews.operate_type){
                        5->{
                            val newsTypeText : TextView = findViewById(R.id.tv_news_type)
                            newsTypeText.text = "关注了"

                            val contentType : TextView = findViewById(R.id.tv_content_type)
                            contentType.text = "你"
                        }
                    }

                    findViewById<TextView>(R.id.tv_comment).visibility = View.GONE
                    // Follow entries hide the comment line and bottom bar and register no row
                    // click listener, so only the avatar and name react to taps.
                    findViewById<LinearLayout>(R.id.bottom_ly).visibility = View.GONE

                }

                3->{
                    findViewById<AppCompatImageView>(R.id.type_img).setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_collect_news))
                    // operate_type 6 sets only the labels; the post text below is written for
                    // every favourite entry, whatever its operate_type.
                    when(communityNews.operate_type){
                        6->{
                            val newsTypeText : TextView = findViewById(R.id.tv_news_type)
                            newsTypeText.text = "收藏了"

                            val contentType : TextView = findViewById(R.id.tv_content_type)
                            contentType.text = "你的${if (communityNews.post_type == 0) "文章" else "想法"}"

                        }
                    }
                    val commentTextView:TextView = findViewById(R.id.tv_comment)
                    commentTextView.visibility = View.GONE

                    val content:TextView = findViewById(R.id.tv_content)
                    val contentText:AppCompatTextView = findViewById(R.id.tv_content)
                    content.text = EmojiUtils.addEmojis(context,contentText,
                        if (communityNews.post_type == 0) communityNews.post_title else communityNews.post_content
                    )

                    this.setOnClickListener {
                        InvitationDetailActivity.launch(context,communityNews.post_id)
                    }

                }
            }

            // Set for every type; each new listener replaces the one left from the row's previous
            // binding.
            findViewById<AppCompatImageView>(R.id.user_img).setOnClickListener {
                CommunityUserActivity.launch(context,communityNews.student_id)
            }
            findViewById<AppCompatTextView>(R.id.user_name).setOnClickListener {
                CommunityUserActivity.launch(context,communityNews.student_id)
            }
        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated with the constructor's context and not attached, so the RecyclerView adds the
        // row itself while the parent still supplies its layout params; viewType is ignored.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_community_niews, parent, false)
        return ViewHolder(view)
    }


}
