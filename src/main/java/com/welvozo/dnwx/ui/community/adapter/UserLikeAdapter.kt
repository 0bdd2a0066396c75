/*
 * Lists the posts one user has liked. Every row shows that user's name and avatar, then the post
 * type, a relative time and text from the post. On the user's own page, the avatar comes from the
 * logged-in user's info and a like button is shown. Other pages hide the button and use the avatar
 * passed in. onItemClick reports mode 0 for the like button and mode 1 for the row, while an
 * avatar tap opens CommunityUserActivity directly.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.livedata.UserInfoLiveData
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.LikeList
import com.welvozo.dnwx.ui.community.activity.CommunityUserActivity
import com.app.utils.EmojiUtils
import com.app.utils.ImageLoader
import com.app.utils.TimeUtils

class UserLikeAdapter(
    val context: Context?, val data: MutableList<LikeList>,
    private val mUserName:String,
    private val mUserImg:String?,
    private val isMyself:Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Mode 0 can only fire when isMyself is true, because the like button is GONE otherwise.
     */
    var onItemClick: ((mode: Int, position: Int, itemData: LikeList) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_user_like, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData = data[position]
        holder.itemView.run {
            if (isMyself){
                findViewById<AppCompatTextView>(R.id.btn_like).visibility = View.VISIBLE
                // Reads UserInfoLiveData once per bind. Later changes do not reach rows until they
                // are bound again, and a null value passes a null photo to the loader.
                ImageLoader.loadHeadImage(context,UserInfoLiveData.value?.head_photo,findViewById<AppCompatImageView>(R.id.user_img))
            }else{
                findViewById<AppCompatTextView>(R.id.btn_like).visibility = View.GONE
                ImageLoader.loadHeadImage(context,mUserImg,findViewById<AppCompatImageView>(R.id.user_img))
            }
            // The name comes from the constructor, not from itemData, so it is identical on every
            // row.
            findViewById<AppCompatTextView>(R.id.tv_user_name).text = mUserName
            findViewById<AppCompatTextView>(R.id.tv_type).text =
                if (itemData.type == 0) "文章" else "想法"
            findViewById<AppCompatTextView>(R.id.tv_time).text =
                TimeUtils.formatTimeAgo(itemData.create_time)
            // Articles show the title, other posts the content, prefixed with "#theme#" when set
            if (itemData.type == 0) {
                if (!itemData.theme_name.isNullOrEmpty()) {
                    // The theme goes in front with no separator: theme_name "Travel" with title
                    // "Day one" becomes "#Travel#Day one", and then emoji handling runs over the
                    // whole builder.
                    val theme = "#${itemData.theme_name}#"
                    val spannableStringBuilder = SpannableStringBuilder()
                    val themeSpannable = SpannableString(theme)
                    spannableStringBuilder.append(themeSpannable)
                    spannableStringBuilder.append(itemData.title)
                    findViewById<AppCompatTextView>(R.id.tv_content).text =
                        EmojiUtils.addEmojisToBuilder(context, findViewById<AppCompatTextView>(R.id.tv_content), spannableStringBuilder)
                } else {
                    // A null or empty theme_name skips the prefix, and the plain title goes
                    // through addEmojis.
                    findViewById<AppCompatTextView>(R.id.tv_content).text =
                        EmojiUtils.addEmojis(context, findViewById<AppCompatTextView>(R.id.tv_content), itemData.title)
                }
            } else {
                if (!itemData.theme_name.isNullOrEmpty()) {
                    val theme = "#${itemData.theme_name}#"
                    val spannableStringBuilder = SpannableStringBuilder()
                    val themeSpannable = SpannableString(theme)
                    spannableStringBuilder.append(themeSpannable)
                    spannableStringBuilder.append(itemData.content)
                    findViewById<AppCompatTextView>(R.id.tv_content).text =
                        EmojiUtils.addEmojisToBuilder(context, findViewById<AppCompatTextView>(R.id.tv_content), spannableStringBuilder)
                } else {
                    // Same as the article branch, but it uses content where articles use title.
                    findViewById<AppCompatTextView>(R.id.tv_content).text =
                        EmojiUtils.addEmojis(context, findViewById<AppCompatTextView>(R.id.tv_content), itemData.content)
                }
            }

            // Attached even when the button is hidden. A GONE view receives no clicks, so this
            // listener stays inactive on other users' pages.
            findViewById<AppCompatTextView>(R.id.btn_like).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    onItemClick?.invoke(0,holder.layoutPosition,itemData)
                }
            })

            // Opens the profile of the student_id on the post rather than the page owner's, and
            // needs no position.
            findViewById<AppCompatImageView>(R.id.user_img).setOnClickListener(AvatarClickListener(this, itemData, holder))
        }
        // Set after the child listeners. A tap on the like button or the avatar is handled by that
        // child, so mode 1 fires only for taps elsewhere on the row.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onItemClick?.invoke(1,holder.layoutPosition,itemData)
            }
        })
    }

    /**
     * Holds the row view and the item so the launch can use the row's context. onClick ignores the
     * clicked view and the holder.
     */
    private class AvatarClickListener(
        private val itemView: View,
        private val itemData: LikeList,
        private val holder: RecyclerView.ViewHolder
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            CommunityUserActivity.launch(itemView.context, itemData.student_id)
        }
    }

    /**
     * A plain holder. Every child view is found by id on each bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
