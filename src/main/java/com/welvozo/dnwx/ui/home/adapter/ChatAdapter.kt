/*
 * Renders a chat conversation from a list of ChatBean rows in a RecyclerView, choosing one of five
 * row layouts for each item. getItemViewType returns each bean's own type. onCreateViewHolder maps
 * 0 and 1 to left-side text and image rows, 2 and 3 to right-side text and image rows, and any
 * other value to a time row. onBindViewHolder then fills whichever holder class came back. Left
 * rows take their avatar from the item's user and right rows from the current UserInfoLiveData
 * value; right rows also show a progress bar while code is non-zero.
 */
package com.welvozo.dnwx.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.livedata.UserInfoLiveData
import com.welletec.baselibs.utils.ImagePreviewer
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ChatBean
import com.app.utils.EmojiUtils
import com.app.utils.ImageLoader
import com.app.utils.TimeUtils
import com.welvozo.dnwx.view.CornersImageView

/**
 * The adapter keeps the list reference it is given and reads it only by position, with no methods
 * to change it, so callers edit their own list and then call a notify method.
 */
class ChatAdapter(
    val context: Context?,
    val data: List<ChatBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This dispatches on the holder's class, not the view type. onCreateViewHolder ties each type
     * number to exactly one holder class, so each branch looks up ids that exist in its own
     * layout.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        when (holder) {
            is ChatLeftViewHolder -> {
                holder.itemView.apply {
                    val mContext = holder.itemView.context
                    ImageLoader.loadAvatar(
                        mContext,
                        item.user?.pic,findViewById(R.id.left_user_img)
                    )
                    val textTime = findViewById<TextView>(R.id.left_text_time)
                    // Holders are recycled, so visibility is set in both branches; otherwise a
                    // time shown for an earlier item would stay visible on a reused row.
                    if (item.showTime) {
                        textTime.visibility = View.VISIBLE
                        // A missing time falls back to 0L, the epoch, before it is formatted.
                        textTime.text = TimeUtils.formatRelativeDate(item.time ?: 0L)
                    } else
                        textTime.visibility = View.GONE
                    val content = findViewById<TextView>(R.id.tv_content_left)
                    // addEmojis is given the TextView as well as the raw data, and its result
                    // replaces the whole text.
                    content.text = EmojiUtils.addEmojis(mContext, content, item.data)
                }
            }

            is ChatLeftImgViewHolder -> {
                holder.itemView.apply {
                    val mContext = holder.itemView.context
                    ImageLoader.loadAvatar(
                        mContext,
                        item.user?.pic,findViewById(R.id.left_user_img2)
                    )
                    val imgTime = findViewById<TextView>(R.id.left_img_time)
                    if (item.showTime) {
                        imgTime.visibility = View.VISIBLE
                        imgTime.text = TimeUtils.formatRelativeDate(item.time ?: 0L)
                    } else
                        imgTime.visibility = View.GONE

                    ImageLoader.loadImage(mContext,item.data,findViewById(R.id.left_img))
                    // The preview opens with a one-element list at index 0, so it shows only this
                    // message's image and not the other images in the chat.
                    findViewById<CornersImageView>(R.id.left_img).setOnClickListener {
                        ImagePreviewer.previewImages(
                            holder.itemView.context,
                            0,
                            listOf(item.data)
                        )
                    }
                }
            }

            is ChatRightViewHolder -> {
                holder.itemView.apply {
                    val progressBar = findViewById<ProgressBar>(R.id.progress)
                    // Any non-zero code shows the spinner: code 0 hides it, while 1 or -1 shows
                    // it.
                    progressBar.visibility = if (item.code != 0) View.VISIBLE else View.GONE
                    val mContext = holder.itemView.context
                    // On this side the avatar comes from the logged-in user's info rather than
                    // item.user; when no user value is set, null is passed to loadAvatar.
                    ImageLoader.loadAvatar(
                        mContext,
                        UserInfoLiveData.getValue()?.head_photo,findViewById(R.id.right_user_img)
                    )
                    val textTime = findViewById<TextView>(R.id.right_text_time)
                    if (item.showTime) {
                        textTime.visibility = View.VISIBLE
                        textTime.text = TimeUtils.formatRelativeDate(item.time ?: 0L)
                    } else
                        textTime.visibility = View.GONE
                    val content = findViewById<TextView>(R.id.tv_content_right)
                    content.text = EmojiUtils.addEmojis(mContext, content, item.data)
                }
            }

            is ChatRightImgViewHolder -> {
                holder.itemView.apply {
                    val mContext = holder.itemView.context
                    ImageLoader.loadAvatar(
                        mContext,
                        UserInfoLiveData.getValue()?.head_photo,findViewById(R.id.right_user_img2)
                    )
                    val imgTime = findViewById<TextView>(R.id.right_img_time)
                    if (item.showTime) {
                        imgTime.visibility = View.VISIBLE
                        imgTime.text = TimeUtils.formatRelativeDate(item.time ?: 0L)
                    } else
                        imgTime.visibility = View.GONE
                    val progressBar = findViewById<ProgressBar>(R.id.progress_img)
                    // The same non-zero code rule as text rows decides whether the image row's
                    // progress bar is shown.
                    progressBar.visibility = if (item.code != 0) View.VISIBLE else View.GONE

                    ImageLoader.loadImage(
                        mContext,
                        item.data,findViewById(R.id.right_img)
                    )

                    findViewById<CornersImageView>(R.id.right_img).setOnClickListener {
                        ImagePreviewer.previewImages(
                            holder.itemView.context,
                            0,
                            listOf(item.data)
                        )
                    }
                }
            }

            is ChatTimeViewHolder -> {

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // For example, type 2 inflates item_chat_right_text into ChatRightViewHolder, while 4 or
        // -1 falls to the else branch and gets the time layout.
        return when (viewType) {
            0 -> {
                // With attachToRoot false, parent only supplies layout params and RecyclerView
                // attaches the view itself.
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_chat_left_text, parent, false)
                ChatLeftViewHolder(view)
            }

            1 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_chat_left_img, parent, false)
                ChatLeftImgViewHolder(view)
            }

            2 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_chat_right_text, parent, false)
                ChatRightViewHolder(view)
            }

            3 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_chat_right_img, parent, false)
                ChatRightImgViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_chat_time, parent, false)
                ChatTimeViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The bean's type field is used directly as the view type, so its values must match the
     * numbers handled in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return data[position].type
    }

    var onItemClickListener: ((View) -> Unit)? = null

    /**
     * The holder classes hold no fields. They act only as tags for the when in onBindViewHolder,
     * and views are looked up by id on every bind.
     */
    class ChatTimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    class ChatLeftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    class ChatLeftImgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    class ChatRightViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    class ChatRightImgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
