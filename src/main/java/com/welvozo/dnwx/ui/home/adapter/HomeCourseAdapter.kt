/*
 * Shows courses as rows with a cover image and name, inflating item_home_course per row and
 * passing the tapped course to an optional callback. The caller owns the mutable list, which is
 * read by position on each bind, so changes need a notify call to appear.
 */
package com.welvozo.dnwx.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.MyCourseBean
import com.app.utils.ImageLoader
import kotlinx.android.synthetic.main.item_home_course.view.*

class HomeCourseAdapter(val context: Context?, val data: MutableList<MyCourseBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }

    // Set by the caller to receive the tapped course; while it is null, taps do nothing.
    var itemClickListener: ((MyCourseBean) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val list = data[position]
        ImageLoader.loadImage(holder.itemView.context, list.course_img, holder.itemView.course_img)
        holder.itemView.tv_course_name.text = data[position].course_name
        // The lambda captures the item bound here, so a tap reports this row's course until the
        // row is rebound.
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(list)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_home_course, parent, false)
        )
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
