/*
 * Shows the sub-category tabs of a product type. A tap relaunches CourseClassifyActivity with the
 * parent type's name and id plus the tapped tab's own id.
 */
package com.welvozo.dnwx.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ProductTypeBean
import com.welvozo.dnwx.ui.home.activity.CourseClassifyActivity

class CourseClassifyTabAdapter(
    val context: Context?,
    val data: List<ProductTypeBean>,
    val selectedType: ProductTypeBean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        holder.itemView.apply {
            findViewById<TextView>(R.id.tv_tab).text = item.name
            // Only position 0 is marked selected: with three tabs, positions 1 and 2 are cleared,
            // which also resets recycled rows.
            findViewById<TextView>(R.id.tv_tab).isSelected = position == 0
        }

        holder.itemView.setOnClickListener {
            // selectedType fixes the first two arguments for every tab, so only the last argument
            // varies between items.
            CourseClassifyActivity.launch(
                context,
                selectedType.name,
                selectedType.id,
                item.id
            )
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_course_classify_tab, parent, false)
        );
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }
}
