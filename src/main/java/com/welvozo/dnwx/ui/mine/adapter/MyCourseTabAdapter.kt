/*
 * Renders product names as selectable tabs, one row per entry in data, with the row at selected
 * highlighted and the others drawn plain. A full bind compares each position with selected. A tap
 * calls onTabClick, stores the position and redraws every row. The payload bind handles an Int
 * payload: titleUpdateCode highlights just that row and records it as selected without rebinding
 * the rest. The codes are exposed through getters so a caller can send them as payloads.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.BaseApplication
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ProductCourseBean
import kotlinx.android.synthetic.main.item_my_course_tab.view.*

/**
 * @name 我的课程标题
 */
class MyCourseTabAdapter(val context: Context?, val data: MutableList<ProductCourseBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Index of the highlighted tab. It starts at 0, so the first tab is highlighted until
    // something changes it. It is not checked against data.size.
    private var selected = 0

    private val selectionChangeCode = 102

    private val titleUpdateCode = 101

    var onTabClick: ((position: Int) -> Unit)? = null

    fun getTitleUpdateCode(): Int {
        return titleUpdateCode
    }

    fun getSelectionChangeCode(): Int {
        return selectionChangeCode
    }

    // Only stores the index. Rows repaint on their next bind, so the caller has to notify the
    // adapter.
    fun setSelected(selected: Int) {
        this.selected = selected
    }

    private fun getSelected(): Int {
        return selected
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full rebind, so this delegates to the two-argument
        // overload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Only the first payload is examined, and only when it is an Int. Any other value
            // leaves the row as it was.
            if (payloads[0] is Int) {
                val code = payloads[0] as Int
                if (code == titleUpdateCode) {
                    holder.itemView.title_back.visibility = View.VISIBLE
                    holder.itemView.title_name.setTextColor(
                        ContextCompat.getColor(
                            context ?: BaseApplication.context,
                            R.color.color_theme
                        )
                    )
                    holder.itemView.tab_ly.setBackgroundColor(Color.WHITE)
                    // Records this row as selected, so later full binds highlight it and
                    // plain-draw the other rows.
                    selected = position
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_my_course_tab, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        itemView.title_name.text = data[position].name
        // Both branches set the indicator, text colour and background, so a recycled view never
        // keeps a previous tab's look.
        if (position == getSelected()) {
            itemView.title_back.visibility = View.VISIBLE
            itemView.title_name.setTextColor(
                ContextCompat.getColor(
                    itemView.context ?: BaseApplication.context,
                    R.color.color_theme
                )
            )
            itemView.tab_ly.setBackgroundColor(Color.WHITE)
        } else {
            itemView.title_back.visibility = View.GONE
            itemView.title_name.setTextColor(
                ContextCompat.getColor(
                    itemView.context ?: BaseApplication.context,
                    R.color.colorThirdText
                )
            )
            itemView.tab_ly.setBackgroundColor(Color.parseColor("#F6F4F4"))
        }
        // position is captured at bind time. The tap reports it, stores it as selected, and then
        // notifyDataSetChanged rebinds every row so the previous highlight clears.
        holder.itemView.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                onTabClick?.invoke(position)
                setSelected(position)
                notifyDataSetChanged()
            }
        })
    }


}
