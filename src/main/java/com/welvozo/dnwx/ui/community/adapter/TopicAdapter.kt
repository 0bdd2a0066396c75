/*
 * Lists hot topics with an image, a name where the search keyword is coloured, a description, post
 * and follower counts, and a follow button. Clicks go out through onItemClick with a mode and the
 * holder's current layout position. Callers can run notifyItemChanged with refreshPayload to
 * redraw only the counters and follow state, which skips reloading the image and attaching
 * listeners. The keyword is shared state read at bind time, so updateKeyword must be followed by a
 * notify call before visible rows change.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.BaseApplication
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.HotTopicList
import com.app.utils.ImageLoader
import java.util.regex.Pattern

class TopicAdapter(val context: Context?, val data: MutableList<HotTopicList>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Mode 0 is a tap on the follow button and mode 1 is a tap on the row. Position is read when
     * the click happens, not when the row was bound.
     */
    var onItemClick: ((mode: Int, position: Int, itemData: HotTopicList) -> Unit)? = null

    private var keyword = ""
    /**
     * When the payload bind compares this value, it uses equality, so a boxed Int 103 passed as a
     * payload matches it.
     */
    val refreshPayload = 103

    fun updateKeyword(text: String) {
        // Only stores the text. Rows already on screen keep their old highlight until they are
        // bound again.
        keyword = text
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_topic, parent, false)
        return ViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    // Colors every occurrence of the keyword with the theme color
    private fun highlightMatches(text: String, pattern: String): SpannableString {
        val spannableString = SpannableString(text)
        // Reads the colour through the application instance, so highlighting still works when the
        // adapter's context is null.
        val highlightColor =
            ContextCompat.getColor(BaseApplication.instance, R.color.color_theme)
        // Pattern.quote makes the keyword literal, so "." or "(" match only themselves. Matching
        // is case-sensitive and finds non-overlapping runs: keyword "ab" in "abcab" colours 0..2
        // and 3..5.
        val pattern = Pattern.compile(Pattern.quote(pattern))
        val matcher = pattern.matcher(spannableString)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            spannableString.setSpan(
                ForegroundColorSpan(highlightColor),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableString
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val itemData = data[position]
        holder.itemView.run {
            ImageLoader
                .loadRoundedImage(context, itemData.img, findViewById<AppCompatImageView>(R.id.topic_img), 8)
            findViewById<AppCompatTextView>(R.id.tv_topic_name).text =
                highlightMatches(itemData.name,keyword)
            findViewById<AppCompatTextView>(R.id.tv_topic_content).text = itemData.desc
            findViewById<AppCompatTextView>(R.id.tv_topic_desc).text =
                "${itemData.post_count} 内容 | ${itemData.attention_count}人关注"
            // The selected state and the label both follow is_attention. The payload path sets the
            // same two fields, so the two places must stay in step.
            findViewById<AppCompatTextView>(R.id.btn_concern).isSelected = itemData.is_attention
            findViewById<AppCompatTextView>(R.id.btn_concern).text =
                if (itemData.is_attention) "已关注" else "+关注"
            findViewById<AppCompatTextView>(R.id.btn_concern).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    // layoutPosition gives the row's index as currently laid out, so it stays
                    // correct after inserts or removals that did not rebind this row.
                    onItemClick?.invoke(0,holder.layoutPosition,itemData)
                }
            })
        }
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onItemClick?.invoke(1,holder.layoutPosition,itemData)
            }
        })
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full rebind, which includes the image, the highlight and
        // the click listeners.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val itemData = data[position]
            // Only the first payload is examined. Any other payload value leaves the row as it
            // was.
            val payloadData = payloads[0]
            when (payloadData) {
                // Partial refresh of the counters and follow state only
                refreshPayload -> {
                    holder.itemView.run {
                        findViewById<AppCompatTextView>(R.id.tv_topic_desc).text =
                            "${itemData.post_count} 内容 | ${itemData.attention_count}人关注"
                        findViewById<AppCompatTextView>(R.id.btn_concern).text =
                            if (itemData.is_attention) "已关注" else "+关注"
                        findViewById<AppCompatTextView>(R.id.btn_concern).isSelected =
                            itemData.is_attention
                    }

                }
            }
        }
    }

    /**
     * A plain holder. Child views are looked up by id on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
