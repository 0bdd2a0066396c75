/*
 * Shows course chapters. Each row has a title with its lesson count, an expand/collapse arrow and
 * a nested list run by StudyLBCourseItemAdapter. A lesson click is saved in chapterIndex and
 * passed to the outer listener together with the chapter position. Each bean's is_select holds the
 * expanded state; ItemSwitchClickListener toggles it and a full bind restores it. A partial update
 * whose payload equals updateCode refreshes only the saved lesson instead of rebuilding the nested
 * list.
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

class StudyLBCourseAdapter(val context: Context?, private val items: List<StudyLBCourseListBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Index of the last clicked lesson within its chapter. This single value is shared by all
     * chapters, so a partial refresh targets this index in whichever chapter row is updated.
     */
    private var chapterIndex = 0

    /**
     * A notifyItemChanged payload equal to this value triggers the lesson-level refresh in the
     * three-argument onBindViewHolder.
     */
    var updateCode:Int = 100

    private var itemClickListener:((Int, ChapterList, Int)->Unit)? = null

    fun getOnItemClick():((Int, ChapterList, Int)->Unit)?{
        return itemClickListener
    }

    fun setOnItemClick(listener:((Int, ChapterList, Int)->Unit)?){
        itemClickListener = listener
    }

    fun getData():List<StudyLBCourseListBean>{
        return items
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val item = items[position]
        with(holder.itemView) {
            findViewById<AppCompatTextView>(R.id.tv_course_name).text =
                item.chapter_name + "（${item.node_data.size}节）"
            findViewById<RecyclerView>(R.id.rl_item_lb_course).layoutManager =
                LinearLayoutManager(context)
               // Each full bind builds a new nested adapter from the chapter's node_data.
               val adapter = StudyLBCourseItemAdapter(context, item.node_data)
            findViewById<RecyclerView>(R.id.rl_item_lb_course).adapter = adapter
            // The position passed on is the chapter position captured at bind time, followed by
            // the lesson info and type from the nested adapter.
            adapter.setOnItemClick{ index, chapterInfo, type ->
                chapterIndex = index
                getOnItemClick()?.invoke(position,chapterInfo,type)
            }
            if (item.is_select) {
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
        // The whole row, not only the arrow, toggles the nested list.
        holder.itemView.setOnClickListener (ItemSwitchClickListener(holder,item))
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full rebind. Otherwise only the first payload is checked
        // against updateCode; any other payload leaves the row untouched.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        }else{
            val item = items[position]
            with(holder.itemView) {
               if(payloads[0] == updateCode){
                   // The cast depends on a full bind having already installed a
                   // StudyLBCourseItemAdapter on this row. Passing that adapter's refresh key lets
                   // it update the single lesson row partially.
                   val adapter = findViewById<RecyclerView>(R.id.rl_item_lb_course)
                       .adapter as StudyLBCourseItemAdapter
                   adapter.notifyItemChanged(chapterIndex, adapter.getRefreshKey())
               }
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.item_study_lb_course, parent, false)
        return ViewHolder(inflate)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
