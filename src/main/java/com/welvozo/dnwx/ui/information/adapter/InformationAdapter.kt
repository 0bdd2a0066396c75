/*
 * Shows a list of articles as item_information rows with cover, name, time, click count and like
 * count. A full bind fills every view and wires two clicks: the whole row opens
 * InformationDetailActivity with the article_id, and the like count hands off to
 * LikeClickListener, which reports to likeListener. Callers that change an article's like state
 * can notify with likePayload so the payload branch reapplies the like fields from data.
 */
package com.welvozo.dnwx.ui.information.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.InformationArticle
import com.welvozo.dnwx.ui.information.activity.InformationDetailActivity
import com.app.utils.ImageLoader
import kotlinx.android.synthetic.main.item_information.view.*

class InformationAdapter(val context: Context?, val data: MutableList<InformationArticle>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Called with the like view's selected state at tap time, the row position and the article id;
    // when null, like taps do nothing.
    var likeListener: ((isLike: Boolean, position: Int, article_id: String) -> Unit)? = null

    val likePayload = 123//更新喜欢状态

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val informationArticle = data[position]

            holder.itemView.run {
                // Only the first payload is checked, and the article in data must already hold the
                // new isLike and like_count before notifying.
                if (payloads[0] == likePayload) {
                    information_like_count.isSelected = informationArticle.isLike
                    information_like_count.text = informationArticle.like_count.toString()
                }
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_information, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val informationArticle = data[position]

        holder.itemView.run {
            ImageLoader.loadRoundedImage(
                context,
                informationArticle.cover + "?width=${(information_img.width) * 2}",
                information_img
            )
            information_name.text = informationArticle.name
            information_time.text = informationArticle.show_time
            information_click_count.text = informationArticle.click_count
            information_like_count.isSelected = informationArticle.isLike
            information_like_count.text = informationArticle.like_count.toString()
            information_like_count.setOnClickListener(
                LikeClickListener(
                    this,
                    this@InformationAdapter,
                    informationArticle,
                    position
                )
            )
        }

        holder.itemView.setOnClickListener {
            InformationDetailActivity.start(context, informationArticle.article_id)
        }
    }
}
