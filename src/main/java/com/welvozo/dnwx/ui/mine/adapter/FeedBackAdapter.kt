/*
 * Shows a user's feedback entries, each with its text, time, a nested three-column image grid and
 * any reply. FeedBackAdapter binds one MyFeedBackList per row and gives each row a fresh
 * GridLayoutManager and an ImgAdapter over that entry's image URLs. ImgAdapter loads each URL into
 * a rounded image and opens the previewer on tap.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welletec.baselibs.utils.ImagePreviewer as ImagePreviewUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.MyFeedBackList
import com.app.utils.ImageLoader
import com.welvozo.dnwx.view.CornersImageView

class FeedBackAdapter(val context: Context?, val data :List<MyFeedBackList>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        val itemView = holder.itemView

        itemView.findViewById<AppCompatTextView>(R.id.tv_feed_back).text = item.feedback_content
        itemView.findViewById<AppCompatTextView>(R.id.tv_back_time).text = item.feedback_time

        // A new layout manager and adapter are set on every bind, so a recycled row does not keep
        // the previous entry's grid.
        itemView.findViewById<RecyclerView>(R.id.rl_img).layoutManager = GridLayoutManager(itemView.context,3)
        // When feedback_imgs is null, let yields null and the inner list is left with no adapter,
        // so no images show.
        itemView.findViewById<RecyclerView>(R.id.rl_img).adapter = item.feedback_imgs?.let { ImgAdapter(itemView.context, it) }

        // reply_content is written when non-null and cleared otherwise. reply_time is assigned regardless.
        if(item.reply_content != null)
        itemView.findViewById<AppCompatTextView>(R.id.tv_reply).text = item.reply_content
        else
        itemView.findViewById<AppCompatTextView>(R.id.tv_reply).text = ""

        itemView.findViewById<AppCompatTextView>(R.id.tv_reply_time).text = item.reply_time

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_mine_feed_back, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ImgAdapter(val context: Context?, val data :List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemView = holder.itemView
            // Each URL is drawn into the CornersImageView img_back with a corner value of 3.
            ImageLoader
                .loadRoundedImage(itemView.context,
                    data[position],
                    itemView.findViewById<CornersImageView>(R.id.img_back),
                    3)

            // The previewer receives both the tapped index and this entry's full URL list.
            holder.itemView.setOnClickListener {
                ImagePreviewUtils.show(context,position,data)
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_my_feed_back_img, parent, false)
            // Reuses the outer ViewHolder class, because the inner rows keep no holder state of
            // their own.
            return ViewHolder(view)
        }

    }

}
