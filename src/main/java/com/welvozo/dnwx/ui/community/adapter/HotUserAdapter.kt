/*
 * Shows AuthorList entries as rows with an avatar, nickname, a counts line and a follow button. A
 * full bind fills every field and sets both click listeners. A partial bind with updatePayload as
 * the first payload redraws only the counts and the follow button. It reads them from the current
 * data[position], so the list entry must hold the new values before that notify. Clicks go out
 * through onItemClick with a type code, the row's layout position and the entry.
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
import com.welvozo.dnwx.bean.AuthorList

/**
 * 功能描述：社区-热门用户Adapter
 **/
class HotUserAdapter(val context: Context?, val data: List<AuthorList>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Compared by equality with payloads[0], so the boxed Int 102 passed as a payload matches.
     */
    val updatePayload = 102 // 更新关注状态
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_hot_user, parent, false)
        return ViewHolder(view)
    }


    override fun getItemCount() = data.size


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>
    ) {
        // An empty payload list means a full rebind, so control goes to the two-argument overload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val item = data[position]
            when {
                // Only the first payload is checked, and any other first payload leaves the row
                // unchanged.
                payloads[0] == updatePayload -> {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tv_desc).text = "${item.comment_count} 内容 | ${item.attention_count}人关注"
                    // If is_attention is true the button reads "已关注", otherwise "+关注". Its
                    // selected state follows the same flag.
                    holder.itemView.findViewById<AppCompatTextView>(R.id.btn_concern).text = if (item.is_attention) "已关注" else "+关注"

                    holder.itemView.findViewById<AppCompatTextView>(R.id.btn_concern).isSelected = item.is_attention
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder, position: Int
    ) {
        val item = data[position]

            ImageLoader.loadHeadImage(holder.itemView.context, item.head_photo, holder.itemView.findViewById(R.id.user_img))

            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_user_name).text = item.nickname
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_desc).text = "${item.comment_count} 内容 | ${item.attention_count}人关注"
            holder.itemView.findViewById<AppCompatTextView>(R.id.btn_concern).text = if (item.is_attention) "已关注" else "+关注"

            holder.itemView.findViewById<AppCompatTextView>(R.id.btn_concern).isSelected = item.is_attention
            holder.itemView.findViewById<AppCompatTextView>(R.id.btn_concern).setOnClickListener {
                // holder.layoutPosition is read when the click happens, not at bind time, so it
                // reports where the row sits now.
                onItemClick?.invoke(1, holder.layoutPosition, item)
            }
            holder.itemView.setOnClickListener {
                onItemClick?.invoke(0, holder.layoutPosition, item)
            }
    }
    /**
     * The first Int is 1 for the follow button and 0 for the row itself. The second is the layout
     * position.
     */
    var onItemClick: ((Int, Int, AuthorList) -> Unit)? = null  // (代码来区分类型，列表位置, 数据)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
