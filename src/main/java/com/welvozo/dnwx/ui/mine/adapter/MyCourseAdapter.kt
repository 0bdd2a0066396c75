/*
 * Shows each product as a collapsible group: a name row above a flow layout of course tags built
 * from that product's list. Every bind creates a new TagAdapter for the group. Selecting a tag
 * sends a ToStudyBean with the product id and the chosen course_id to onItemClick. Groups are
 * expanded on each bind, and tapping the name or the checkbox toggles the tag layout, keeping
 * cb_more checked exactly while the tags are visible.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CourseBean
import com.welvozo.dnwx.bean.ProductCourseBean
import com.welvozo.dnwx.bean.ProductTypeBean
import com.welvozo.dnwx.bean.ToStudyBean
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.item_practice_classify.view.*

/**
 * @name 我的课程
 */
class MyCourseAdapter(val context: Context?, val data: ArrayList<ProductCourseBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * 点击课程标签 跳转
     */
    var onItemClick: ((bean: ToStudyBean) -> Unit)? = null

    private var productType: ProductTypeBean? = null


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        val itemView = holder.itemView

        itemView.tv_name.text = bean.name
        // A new TagAdapter per bind closes over this row's bean, so tag taps on a recycled row
        // report the product now shown.
        val adapter: TagAdapter<CourseBean> =
            object : TagAdapter<CourseBean>(bean.list) {
                override fun unSelected(pos: Int, view: View?) {
                    super.unSelected(pos, view)
                }

                // tagLayout is passed only for layout params with attachToRoot false. A null
                // course leaves the tag text null.
                override fun getView(parent: FlowLayout?, pos: Int, course: CourseBean?): View {
                    val tv = LayoutInflater.from(itemView.context)
                        .inflate(
                            R.layout.item_practice_classify_item,
                            itemView.tagLayout,
                            false
                        ) as TextView
                    tv.text = course?.name
                    return tv
                }

                // position here is the tag index within bean.list, not the row's adapter position.
                // For example, tapping the third tag sends bean.list[2].course_id.
                override fun onSelected(position: Int, view: View?) {
                    super.onSelected(position, view)
                    onItemClick?.invoke(ToStudyBean(bean.id, bean.list[position].course_id))
                }

            }
        //设置适配器
        itemView.tagLayout.adapter = adapter
        // Every bind resets the group to expanded with the box checked, so a group collapsed
        // before scrolling away reopens when its row is reused.
        itemView.tagLayout.visibility = View.VISIBLE
        itemView.cb_more.isChecked = true
        // The name and the checkbox run the same toggle. tagLayout visibility decides the new
        // state, and isChecked is then written to match it.
        itemView.tv_name.setOnClickListener {
            if (itemView.tagLayout.visibility == View.GONE) {
                itemView.cb_more.isChecked = true
                itemView.tagLayout.visibility = View.VISIBLE
            } else {
                itemView.cb_more.isChecked = false
                itemView.tagLayout.visibility = View.GONE
            }
        }
        // The explicit isChecked write replaces whatever state the checkbox's own click produced,
        // keeping it in step with the tag layout.
        itemView.cb_more.setOnClickListener {
            if (itemView.tagLayout.visibility == View.GONE) {
                itemView.cb_more.isChecked = true
                itemView.tagLayout.visibility = View.VISIBLE
            } else {
                itemView.cb_more.isChecked = false
                itemView.tagLayout.visibility = View.GONE
            }
        }
    }


    // Each row is inflated from item_practice_classify, and the tags are added later by the
    // TagAdapter during binding.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_practice_classify, parent, false)
        return ViewHolder(view)

    }


}
