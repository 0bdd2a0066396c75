/*
 * Shows playback chapters as a RecyclerView list. Each row is titled with its 1-based chapter
 * number and name, shows its lesson count, and holds a nested vertical list of that chapter's
 * lessons driven by BackChapterItemAdapter. onCreateViewHolder inflates the chapter row,
 * onBindViewHolder fills it and attaches a new nested adapter, and a tap on the row toggles the
 * nested list and its arrow drawable. Rows read the data list directly by position.
 */
package com.easefun.polyv.cloudclassdemo.watch.chapter.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welletec.baselibs.BaseApplication
import com.easefun.polyv.cloudclassdemo.R
import com.easefun.polyv.cloudclassdemo.bean.StudyLBCourseListBean

import kotlinx.android.synthetic.main.item_play_back_chapter.view.*

class BackChapterAdapter(
    val context: Context?,
    val data: MutableList<StudyLBCourseListBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        holder.itemView.apply {
            // Position is zero-based, so the first row (position 0) reads "第1章-" followed by that
            // chapter's name.
            tv_course_name.text = "第${position + 1}章-${bean.chapter_name}"
            // The lesson count is the size of node_data; for example, three entries give "共3节".
            tv_chapter_num.text = "共${bean.node_data.size}节"
            // A new layout manager and nested adapter are created on every bind, so a recycled row
            // shows the lessons of the chapter it now holds.
            rl_item_lb_course.layoutManager = LinearLayoutManager(context)
            rl_item_lb_course.adapter = BackChapterItemAdapter(context, bean.node_data)
        }
        // Clicking a chapter expands or collapses its lesson list and swaps the arrow icon
        holder.itemView.setOnClickListener {
            holder.itemView.apply {
                // The current visibility decides the direction: a visible list collapses to GONE
                // with ic_study_hide, and any other state expands it with ic_study_show.
                if (rl_item_lb_course.visibility == View.VISIBLE) {
                    // When the adapter was given a null context, the drawable is loaded through
                    // BaseApplication's context instead.
                    switch_img.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@BackChapterAdapter.context ?: BaseApplication.context,
                            R.drawable.ic_study_hide
                        )
                    )
                    rl_item_lb_course.visibility = View.GONE
                } else {
                    switch_img.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@BackChapterAdapter.context ?: BaseApplication.context,
                            R.drawable.ic_study_show
                        )
                    )
                    rl_item_lb_course.visibility = View.VISIBLE
                }
            }
        }
    }

    // Inflating against the parent with attachToRoot false applies the row's layout params and
    // leaves attaching to RecyclerView.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.item_play_back_chapter, parent, false)
        return ViewHolder(inflate)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
