/*
 * Fills one row per ProductCommentList entry from item_product_comment, showing the author's
 * avatar, name, time, comment text and star rating. All rows share one holder and layout. Entries
 * are read from data at bind time, so changes to the mutable list appear only after the caller
 * notifies the adapter.
 */
package com.welvozo.dnwx.ui.product.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.welletec.baselibs.view.RatingBar
import com.bumptech.glide.Glide
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ProductCommentList

class ProductCommentAdapter(
    val context: Context?,
    val data: MutableList<ProductCommentList>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemClick: ((String) -> Unit)? = null

    fun setOnItemClick(onItemClick: ((String) -> Unit)?) {
        this.onItemClick = onItemClick
    }

    fun getOnItemClick(): ((String) -> Unit)? {
        return onItemClick
    }


    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        data[position].let {
            val itemView = holder.itemView

            // The width query parameter is the avatar view's current width, which is 0 if the row
            // has not been laid out yet. The bitmap is cropped to a circle, and ic_head_error is
            // shown if loading fails.
            Glide.with(itemView.context)
                .asBitmap()
                .load("${it.img}?width=${itemView.findViewById<AppCompatImageView>(R.id.user_img).width}")
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .error(R.mipmap.ic_head_error)
                .into(itemView.findViewById<AppCompatImageView>(R.id.user_img))

            itemView.findViewById<AppCompatTextView>(R.id.user_name).setText(it.name)

            itemView.findViewById<AppCompatTextView>(R.id.tv_time).setText(it.time)

            itemView.findViewById<AppCompatTextView>(R.id.tv_content).text = it.content

            itemView.findViewById<RatingBar>(R.id.ratingBar).setStar(it.grade)

            itemView.findViewById<RatingBar>(R.id.ratingBar).isClickable = false
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder = ViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_product_comment, parent, false)
    )

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
