/*
 * Lists course chapters. Each row holds a title with its lesson count and a nested list of lessons
 * built by LBChapterItemAdapter. A chapter's expanded or collapsed state lives in its is_select
 * flag, so rebinding restores it, and a row tap toggles both the flag and the view. Picking a
 * lesson in any chapter clears is_select on every other lesson across all chapters. It then
 * rebinds everything and forwards the lesson to onItemClick.
 */
package com.welvozo.dnwx.ui.study.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.BaseApplication
import com.easefun.polyv.livecloudclass.modules.bean.ChapterList
import com.easefun.polyv.livecloudclass.modules.bean.StudyLBCourseListBean
import com.welvozo.dnwx.R

/**
 * 课程章节列表
 */

class LBChapterAdapter(
    val context: Context?,
    val data: List<StudyLBCourseListBean>,
    private val nodeId: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = data.size

    /**
     * Receives the lesson chosen in any chapter, after the other lessons have been deselected.
     */
    var onItemClick: ((ChapterList) -> Unit)? = null

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        holder.itemView.apply {
            // For example, chapter_name Intro with three lessons reads Intro（3节）.
            findViewById<AppCompatTextView>(R.id.tv_course_name).text =
                bean.chapter_name + "（${bean.node_data.size}节）"
            findViewById<RecyclerView>(R.id.rl_item_lb_course).layoutManager =
                LinearLayoutManager(context)
            // Each bind builds a new nested adapter and passes nodeId on, so the lesson list
            // reflects the flags in node_data at that moment.
            val adapter = LBChapterItemAdapter(context, bean.node_data, nodeId)
            findViewById<RecyclerView>(R.id.rl_item_lb_course)
                .adapter = adapter
            // 选中一节时取消其余各节的选中状态
            adapter.onItemClick = {
                for (data in data) {
                    for (node in data.node_data) {
                        if (node.node_id != it.node_id) {
                            node.is_select = false
                        }
                    }
                }
                notifyDataSetChanged()
                onItemClick?.invoke(it)
            }
            // is_select true shows the ic_study_show icon and the lesson list; false shows
            // ic_study_hide and hides the list.
            if (bean.is_select) {
                findViewById<AppCompatImageView>(R.id.switch_img).setImageDrawable(
                    ContextCompat.getDrawable(
                        BaseApplication.getAppContext(),
                        R.drawable.ic_study_show
                    )
                )
                findViewById<RecyclerView>(R.id.rl_item_lb_course).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatImageView>(R.id.switch_img).setImageDrawable(
                    ContextCompat.getDrawable(
                        BaseApplication.getAppContext(),
                        R.drawable.ic_study_hide
                    )
                )
                findViewById<RecyclerView>(R.id.rl_item_lb_course).visibility = View.GONE
            }
        }

        holder.itemView.setOnClickListener {
            holder.itemView.apply {
                // Visibility 0 is View.VISIBLE, so a tap on an expanded chapter collapses it and a
                // tap on a collapsed one expands it. Each tap also updates bean.is_select so later
                // binds agree.
                if (findViewById<RecyclerView>(R.id.rl_item_lb_course).visibility == 0) {
                    bean.is_select = false
                    findViewById<AppCompatImageView>(R.id.switch_img).setImageDrawable(
                        ContextCompat.getDrawable(
                            BaseApplication.getAppContext(),
                            R.drawable.ic_study_hide
                        )
                    )
                    findViewById<RecyclerView>(R.id.rl_item_lb_course).visibility = View.GONE
                } else {
                    bean.is_select = true
                    findViewById<AppCompatImageView>(R.id.switch_img).setImageDrawable(
                        ContextCompat.getDrawable(
                            BaseApplication.getAppContext(),
                            R.drawable.ic_study_show
                        )
                    )
                    findViewById<RecyclerView>(R.id.rl_item_lb_course).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ViewHolder(
            LayoutInflater.from(context!!)
                .inflate(R.layout.item_study_lb_course, parent, false)
        )

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
