/*
 * Binds each BackCommentList in data to an item_paly_back_comment row: a circle-cropped avatar,
 * the name, time and text, and a read-only star rating. It keeps the caller's list by reference
 * and reads its size on every getItemCount call, so the owner must notify after changing that
 * list.
 */
package com.easefun.polyv.cloudclassdemo.watch.comment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.easefun.polyv.cloudclassdemo.R
import com.easefun.polyv.cloudclassdemo.bean.BackCommentList
import com.easefun.polyv.commonui.utils.imageloader.glide.progress.GlideProgressManager
import kotlinx.android.synthetic.main.item_paly_back_comment.view.*

class BackCommentAdapter(val context: Context?, val data: List<BackCommentList>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Adds nothing to the base holder; row views are reached through the synthetic properties on
    // itemView.
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {

    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val list = data[position]
        holder.itemView.let {
            // The avatar URL gets a width query set to the ImageView's width at bind time, so 120
            // px gives headphoto plus "?width=120". A failed load shows ic_head_error.
            GlideProgressManager.with(it.context).newRequest().load(list.headphoto +"?width=${it.user_img.width}").apply(RequestOptions.bitmapTransform(CircleCrop())).error(R.mipmap.ic_head_error).into(it.user_img)
            it.user_name.setText(list.evaluation_name)
            it.tv_time.setText(list.course_evaluation_time)
            it.tv_content.setText(list.content)
            it.ratingBar.setStar(list.grade)
            it.ratingBar.setClickable(false)//不可点击
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_paly_back_comment, parent, false))

    }
}
