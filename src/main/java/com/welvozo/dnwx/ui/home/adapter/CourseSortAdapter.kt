/*
 * Shows each ProductCategoryBean as a row holding its name and a flow of selectable tags, one tag
 * per entry in bean.list. The `selected` list of vid strings passed in is both read and written.
 * onBindViewHolder marks as checked the tags whose vid is already in it, and the inner tag adapter
 * adds a vid when a tag is checked and removes it when unchecked. Because of this, choices survive
 * row rebinding and the caller can read them from its own list.
 */
package com.welvozo.dnwx.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ProductCategory
import com.welvozo.dnwx.bean.ProductCategoryBean
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import java.util.TreeSet

class CourseSortAdapter(val context: Context?, val data: MutableList<ProductCategoryBean>, val selected: ArrayList<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        holder.itemView.run {
            findViewById<TextView>(R.id.tv_item_name).text = bean.name
            val tagAdapter = CourseSortTagAdapter(this, bean, bean.list)
            val tagLayout = findViewById<TagFlowLayout>(R.id.tagLayout)
            tagLayout.adapter = tagAdapter
            // Pre-select the tags whose vid is already in the selection
            val selectSet = TreeSet<Int>()
            // Every tag is compared with every selected vid, and the TreeSet keeps the indices
            // unique and sorted. For example, vids ["a","b","c"] with selected ["c","a"] produce
            // {0, 2}.
            for (i in bean.list.indices) {
                selected.forEach {
                    if (bean.list[i].vid == it) {
                        selectSet.add(i)
                    }
                }
            }
            tagAdapter.setSelectedList(selectSet)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_pop_course_sort, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * Inner, so the selection callbacks can reach the adapter's `selected` list and notContains.
     * The tags shown come from `list`, while the callbacks index `bean.list`, and the two are the
     * same list at the only call site.
     */
    inner class CourseSortTagAdapter(private var itemView: View, private val bean: ProductCategoryBean, list: List<ProductCategory>?) : TagAdapter<ProductCategory>(list) {

        override fun getView(parent: FlowLayout?, position: Int, t: ProductCategory?): View {
            val tagLayoutView = itemView.findViewById<TagFlowLayout>(R.id.tagLayout)
            // Inflated against the row's TagFlowLayout so the tag gets that parent's layout
            // params, but not attached; the flow layout adds the returned view itself.
            val itemView = LayoutInflater.from(itemView.context).inflate(R.layout.item_course_sort_item, tagLayoutView, false) as TextView
            itemView.run {
                text = t?.name
            }
            return itemView
        }

        override fun onSelected(position: Int, view: View?) {
            super.onSelected(position, view)
            // Checked before adding so a vid is stored at most once, which lets unSelected remove
            // it with a single removal.
            if (notContains(selected, bean.list[position].vid)) {
                selected.add(bean.list[position].vid)
            }
        }

        override fun unSelected(position: Int, view: View?) {
            super.unSelected(position, view)
            // Removes only the first matching vid and then breaks, so the list is never read past
            // a shifted index after removeAt.
            for (i in 0 until selected.size) {
                if (selected[i] == bean.list[position].vid) {
                    selected.removeAt(i)
                    break
                }
            }
        }
    }

    /**
     * Returns true for an empty list, since no element can match.
     */
    private fun notContains(kk: MutableList<String>, s: String): Boolean {
        kk.forEach {
            if (it == s)
                return false
        }
        return true
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
