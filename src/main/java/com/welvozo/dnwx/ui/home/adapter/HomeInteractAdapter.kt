/*
 * Lists user comments on courses, showing avatar, nickname, a line naming the commented course,
 * the time and the comment text. Rows have no click handling.
 */
package com.welvozo.dnwx.ui.home.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CourseInteractBean
import com.app.utils.ImageLoader

class HomeInteractAdapter(val context: Context?, val data: MutableList<CourseInteractBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        holder.itemView.run {
            // Inside run, `context` resolves to the row view's context rather than the adapter's
            // nullable property, so getColor below also receives a non-null context.
            ImageLoader.loadHeadImage(context, bean.head, findViewById<ImageView>(R.id.user_img))
            findViewById<TextView>(R.id.tv_title).text = bean.nickname
            val spannableString = SpannableString("\t评论课程《${bean.course}》")
            // The span starts at length minus the title length minus 2, which covers the opening
            // bracket, the title and the closing bracket. For the title "AB", the string has
            // length 9 and the span runs from index 5, the opening bracket, to 9. As a result only
            // the bracketed title is drawn in black.
            spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_black)), spannableString.length - bean.course.length - 2, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.course_name).text = spannableString
            findViewById<TextView>(R.id.tv_time).text = bean.time
            findViewById<TextView>(R.id.tv_content).text = bean.content
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_home_interact, parent, false)
        return ViewHolder(itemView)
    }

}
