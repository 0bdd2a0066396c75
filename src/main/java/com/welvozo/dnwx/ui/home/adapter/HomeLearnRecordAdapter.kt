/*
 * Shows learning-record entries as a cover image and course name, reusing the hot-course row
 * layout. Tapping a row passes the whole LearnRecordBean to `listener`, and nothing happens if no
 * listener is set.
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
import com.welvozo.dnwx.bean.LearnRecordBean
import com.app.utils.ImageLoader

class HomeLearnRecordAdapter(val context: Context?, val data: MutableList<LearnRecordBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var listener: ((LearnRecordBean) -> Unit)? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        holder.itemView.run {
            // Inside run, `context` is the row view's context. The image is loaded with the same
            // 5f corner radius as the hot-course list.
            ImageLoader.loadImageWithTransform(context, bean.course_img, findViewById<AppCompatImageView>(R.id.course_img), 5f, true, true)
            // Reads data[position] again, which is the same item already held in `bean`.
            findViewById<AppCompatTextView>(R.id.course_name).text = data[position].course_name
        }
        holder.itemView.setOnClickListener {
            listener?.invoke(bean)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Shares item_home_hot_course with HomeHotCourseAdapter, so renaming the course_img or
        // course_name id there affects both lists.
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_home_hot_course, parent, false)
        return ViewHolder(itemView)
    }

}
