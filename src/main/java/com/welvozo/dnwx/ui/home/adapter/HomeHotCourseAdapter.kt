/*
 * Shows hot courses as a cover image and name. Tapping a row opens ProductDetailActivity for that
 * course's id directly, instead of reporting the tap through a listener.
 */
package com.welvozo.dnwx.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.HotCourseBean
import com.welvozo.dnwx.ui.product.activity.ProductDetailActivity
import com.app.utils.ImageLoader

class HomeHotCourseAdapter(val context: Context?, val data: MutableList<HotCourseBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        holder.itemView.run {
            // Inside run, `context` resolves to the row view's own context, not the adapter's
            // nullable property. 5f is the corner radius passed to the loader.
            ImageLoader.loadImageWithTransform(context, bean.img, findViewById<AppCompatImageView>(R.id.course_img), 5f, true, true)
            findViewById<AppCompatTextView>(R.id.course_name).text = bean.name
        }
        holder.itemView.setOnClickListener {
            // Outside run, `context` is the adapter's constructor value. The bean is captured at
            // bind time, so the click opens the item currently bound to this row.
            ProductDetailActivity.launch(context, bean.id)
        }
    }

    class ViewHolder(viewItem: View) : RecyclerView.ViewHolder(viewItem)

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Uses item_home_hot_course, the same layout as HomeLearnRecordAdapter, so both rely on
        // the course_img and course_name ids.
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_home_hot_course, parent, false)
        return ViewHolder(itemView)
    }
}
