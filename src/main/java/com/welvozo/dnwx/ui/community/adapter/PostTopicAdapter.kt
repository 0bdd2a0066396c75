/*
 * Lists topics to choose from when posting, one item_post_topic row per HotTopicList entry. Each
 * row shows the image, name, description and counts. The row whose theme_id equals selectedId is
 * marked "已选择", and every other row is marked "+添加". selectedId is fixed when the adapter is
 * built, so a tap does not move the mark. It only hands the tapped topic to onItemClick.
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

/**
 * 功能描述：发帖选择话题Adapter
 **/
class PostTopicAdapter(val context: Context?, val data: List<HotTopicList>,val selectedId: String?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_post_topic, parent, false)
        return ViewHolder(view)
    }


    override fun getItemCount() = data.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder, position: Int
    ) {
        val hotTopic = data[position]
        ImageLoader.loadRoundedImage(holder.itemView.context, hotTopic.img, holder.itemView.findViewById(R.id.topic_img),8)

        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_topic_name).text = hotTopic.name
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_topic_content).text = hotTopic.desc
        // With post_count 5 and attention_count 20 this shows "5 内容 | 20人关注".
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_topic_desc).text = "${hotTopic.post_count} 内容 | ${hotTopic.attention_count}人关注"
        // When selectedId is null, no row matches unless a topic's theme_id is null too.
        if (selectedId == hotTopic.theme_id){
            // Both branches set the selected state and the text, so a recycled row never keeps the
            // previous topic's mark.
            holder.itemView.findViewById<AppCompatTextView>(R.id.btn_add).isSelected = true
            holder.itemView.findViewById<AppCompatTextView>(R.id.btn_add).text = "已选择"
        }  else {
            holder.itemView.findViewById<AppCompatTextView>(R.id.btn_add).isSelected = false
            holder.itemView.findViewById<AppCompatTextView>(R.id.btn_add).text = "+添加"
        }
        holder.itemView.setOnClickListener {
            // The topic is captured at bind time, so the callback receives the entry this row last
            // showed.
            onItemClick?.invoke(hotTopic)
        }
    }
    var onItemClick: ((HotTopicList) -> Unit)? = null  // 数据

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
