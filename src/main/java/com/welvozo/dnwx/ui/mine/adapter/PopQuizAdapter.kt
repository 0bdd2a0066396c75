/*
 * Binds each course answer to a read-only row showing avatar, nickname, time and content, with no
 * click handling or selection state.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CourseAnswerListBean
import com.app.utils.ImageLoader
import kotlinx.android.synthetic.main.item_pop_quiz.view.*

class PopQuizAdapter(
    val context: Context?,
    val data: List<CourseAnswerListBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        with(holder.itemView) {
            // A null photo path becomes an empty string, so the loader always gets a non-null
            // value.
            ImageLoader.loadHeadImage(context, bean.headphoto ?: "", user_img)
            user_name.text = bean.nickname
            tv_time.text = bean.time
            tv_content.text = bean.content
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemV: View =
            LayoutInflater.from(context).inflate(R.layout.item_pop_quiz, parent, false)
        return ViewHolder(itemV)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
