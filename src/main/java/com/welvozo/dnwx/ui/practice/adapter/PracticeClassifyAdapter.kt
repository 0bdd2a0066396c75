/*
 * Lists product categories, each with a name header and a collapsible tag flow of its children,
 * and keeps one choice across all categories in the children's select field. Binding rebuilds the
 * row's ProductTagAdapter, restores any child already marked 1, and records it in selectedType. A
 * tap on a tag clears select on every child of every category, marks the tapped one, and reports
 * it through listener unless it equals selectedType. Tapping the recorded choice again re-marks it
 * and reports it.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ProductTypeBean
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.item_practice_classify.view.*

class PracticeClassifyAdapter(val context: Context?, val data: ArrayList<ProductTypeBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Adapter-wide: each bound row that has a marked child overwrites it, and rows with none leave
    // it unchanged, so it follows the last such row bound.
    private var selectedType: ProductTypeBean? = null
    // Receives the parent category and the tapped child's index within its children.
    var listener: ((ProductTypeBean, Int) -> Unit)? = null
        private set

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val productTypeBean = data[position]
        holder.itemView.apply {
            tv_name.text = productTypeBean.name
            //设置分类选项
            val tfAdapter = ProductTagAdapter(this, productTypeBean.children, this@PracticeClassifyAdapter, productTypeBean)
            tagLayout.adapter = tfAdapter

            //如果有之前选择过的项目则直接设置为选中状态
            for ((index, type) in productTypeBean.children.withIndex()) {
                if (type.select == 1) {
                    selectedType = type
                    tfAdapter.setSelectedList(index)
                }
            }
            //按钮打开折叠列表
            tv_name.setOnClickListener(MoreToggleListener(this))
            cb_more.setOnClickListener(MoreToggleClickListener(this))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_practice_classify, parent, false)
        return ViewHolder(view)
    }

    fun setClickListener(listener: ((ProductTypeBean, Int) -> Unit)?) {
        this.listener = listener
    }

    // Decides from tagLayout visibility, not from the checkbox, so a checkbox tap that already
    // flipped it is overwritten to match the list.
    private class MoreToggleListener(private val itemView: View) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (itemView.tagLayout.visibility == View.GONE) {
                itemView.cb_more.isChecked = true
                itemView.tagLayout.visibility = View.VISIBLE
            } else {
                itemView.cb_more.isChecked = false
                itemView.tagLayout.visibility = View.GONE
            }
        }
    }

    // Behaves exactly like MoreToggleListener; the name header and the checkbox each get their own
    // instance.
    private class MoreToggleClickListener(private val itemView: View) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (itemView.tagLayout.visibility == View.GONE) {
                itemView.cb_more.isChecked = true
                itemView.tagLayout.visibility = View.VISIBLE
            } else {
                itemView.cb_more.isChecked = false
                itemView.tagLayout.visibility = View.GONE
            }
        }
    }

    private class ProductTagAdapter(private val itemView: View, data: List<ProductTypeBean>, private val adapter: PracticeClassifyAdapter, private val bean: ProductTypeBean) : TagAdapter<ProductTypeBean>(data) {

        override fun getView(parent: FlowLayout?, position: Int, type: ProductTypeBean?): View {
            // Inflated with tagLayout as parent for layout params but not attached; the layout's
            // root must be a TextView for the cast to hold.
            val tv: TextView = LayoutInflater.from(itemView.context).inflate(R.layout.item_practice_classify_item, itemView.tagLayout, false) as TextView
            tv.text = type?.name
            return tv
        }

        /**
         * 处理取消选中
         */
        override fun unSelected(position: Int, view: View?) {
            super.unSelected(position, view)

            // Deselecting the recorded choice puts select back to 1 and fires the listener, so
            // tapping the current choice cannot leave nothing chosen in data.
            if (adapter.selectedType == bean.children[position]) {
                (bean.children[position] as ProductTypeBean).select = 1
                adapter.listener?.invoke(bean, position)
            }

        }

        /**
         * 处理选中
         */
        override fun onSelected(position: Int, view: View?) {
            super.onSelected(position, view)

            //改变所有项为未选中状态
            for (d in adapter.data) {
                // Clearing across all categories, before the tapped child is marked below, leaves
                // exactly one marked child in the whole list.
                for (p1 in d.children) {
                    p1.select = 0
                }
            }
            // The chosen child is marked again even when it is selectedType, as binding re-selects
            // it. The listener fires only when the tapped child differs from selectedType.
            // selectedType itself changes only in onBindViewHolder.
            (bean.children[position] as ProductTypeBean).select = 1
            if (adapter.selectedType != bean.children[position]) {
                adapter.listener?.invoke(bean, position)
            }

        }

    }
}
