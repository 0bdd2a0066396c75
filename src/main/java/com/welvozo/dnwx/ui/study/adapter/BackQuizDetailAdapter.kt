/*
 * Displays a read-only list of quiz answers, one row each with a round-cropped avatar, nickname,
 * time and content text. The adapter keeps no state beyond the list it was given, and its rows
 * have no click handling.
 */
package com.welvozo.dnwx.ui.study.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CourseAnswerListBean

class BackQuizDetailAdapter(val context: Context?, val data: List<CourseAnswerListBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        holder.itemView.apply {
            // The avatar request appends the ImageView's current width as a query parameter and
            // falls back to ic_head_error when loading fails.
            Glide.with(context)
                .asBitmap()
                .load(item.headphoto + "?width=" + findViewById<AppCompatImageView>(R.id.user_img).width)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .error(R.mipmap.ic_head_error)
                .into(findViewById<AppCompatImageView>(R.id.user_img))
            findViewById<AppCompatTextView>(R.id.tv_name).text = item.nickname
            findViewById<AppCompatTextView>(R.id.tv_time).text = item.time
            findViewById<AppCompatTextView>(R.id.tv_content).text = item.content
        }
    }

    /**
     * Inflating needs a non-null context; the !! makes a null context throw here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ViewHolder(
            LayoutInflater.from(context!!).inflate(R.layout.item_quiz_detail, parent, false)
        )

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
