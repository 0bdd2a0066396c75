/*
 * Fills a RecyclerView with one row per HotTopicList entry, using the item_hot_topic layout. Each
 * row shows the topic image, its name and a line with post and follower counts. Tapping a row
 * calls TopicDetailActivity.start with the adapter's context and that topic's theme_id. The list
 * is read directly, so its size is the row count.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.app.utils.ImageLoader
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.HotTopicList
import com.welvozo.dnwx.ui.community.activity.TopicDetailActivity

/**
 * 功能描述：热门话题Adapter
 **/
class HotTopicAdapter(val context: Context?, val data: List<HotTopicList>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with the parent but attachToRoot false lets the layout take its params from
        // the RecyclerView, which attaches the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_hot_topic, parent, false)
        return ViewHolder(view)
    }


    override fun getItemCount() = data.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder, position: Int
    ) {
        val item = data[position]
        ImageLoader.loadRoundedImage(holder.itemView.context, item.img, holder.itemView.findViewById(R.id.topic_img))

            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_topic_name).text = item.name
            // With post_count 12 and attention_count 3 this shows "12 内容丨3人关注".
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_topic_desc).text = "${item.post_count} 内容丨${item.attention_count}人关注"
            // The listener is set again on every bind, so a recycled row opens the topic it was
            // bound to most recently.
            holder.itemView.setOnClickListener { // 跳转到话题详情
                TopicDetailActivity.start(context, item.theme_id)
            }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
