/*
 * Lists collected courses and adds a selection mode in which each row shows a checkbox and can be
 * ticked. The selection is held both in each bean's isSelect flag and in selectedItems. Row taps,
 * checkbox clicks through CollectCourseCheckListener, selectAll and deselectAll all update the two
 * together. selectAllListener hears whether every course is selected, and outside selection mode a
 * row tap goes to itemClickListener instead. setSelectionMode has to be turned on for the
 * checkboxes to appear, and getSelectedCourseIds and removeData then read the selection.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CollectCourseBean
import com.app.utils.ImageLoader

class CollectCourseAdapter(val context: Context?, val data: ArrayList<CollectCourseBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read on every bind to set checkbox visibility and to decide what a row tap does.
     */
    private var isSelectionMode = false

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    var itemClickListener: ((CollectCourseBean) -> Unit)? = null
    var selectAllListener: ((Boolean) -> Unit)? = null
    /**
     * Internal so that CollectCourseCheckListener can add and remove beans in it directly.
     */
    internal val selectedItems = ArrayList<CollectCourseBean>()

    override fun getItemCount(): Int {
        return data.size
    }


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        holder.itemView.apply {
            ImageLoader.loadRoundedImage(context, bean.course_img,
                findViewById<AppCompatImageView>(R.id.course_img), 8)
            findViewById<AppCompatTextView>(R.id.tv_course_name).text = bean.course_name
            findViewById<AppCompatTextView>(R.id.tv_course_num).text = "课程："+bean.node_num
            findViewById<AppCompatTextView>(R.id.tv_time).text = "\t|\t" + "收藏时间："+bean.collection_time
            // 设置复选框的可见性
            findViewById<CheckBox>(R.id.checkBox).visibility =
                if (isSelectionMode) View.VISIBLE else View.GONE
            findViewById<CheckBox>(R.id.checkBox).isChecked = data[position].isSelect == 1
            // A fresh listener is made on each bind, holding this row's view and bean.
            findViewById<CheckBox>(R.id.checkBox).setOnClickListener(CollectCourseCheckListener(this,this@CollectCourseAdapter,bean,position))

            holder.itemView.setOnClickListener {
                if (isSelectionMode) {
                    // 如果处于编辑模式，选择或取消选择项目
                    holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked =
                        !holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked
                    if (holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked) {
                        bean.isSelect = 1
                        selectedItems.add(bean)
                    } else {
                        bean.isSelect = 0
                        selectedItems.remove(bean)
                    }
                    selectAllListener?.invoke(selectedItems.size == data.size)
                } else {
                    // 如果不处于编辑模式，执行其他操作
                    itemClickListener?.invoke(bean)
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_collect_course, parent, false)
        )
    }

    fun removeData() {
        selectedItems.forEach {
            this.data.remove(it)
        }
        notifyDataSetChanged()
        selectedItems.clear()
    }

    fun selectAll(selectAll: Boolean) {
        selectedItems.clear()
        if (selectAll) {
            data.forEach {
                it.isSelect = 1
                selectedItems.add(it)
            }
        } else {
            data.forEach {
                it.isSelect = 0
            }
            selectedItems.clear()
        }
        // With 4 courses, selectAll(true) reports 4 == 4, which is true, and selectAll(false)
        // reports 0 == 4, which is false. An empty list reports 0 == 0, true, either way.
        selectAllListener?.invoke(selectedItems.size == data.size)
        notifyDataSetChanged()
    }

    fun setSelectionMode(isSelectionMode: Boolean) {
        this.isSelectionMode = isSelectionMode
        // Rebinds every row so checkbox visibility and row-tap behaviour follow the new mode.
        notifyDataSetChanged()
    }

    fun isSelectionMode():Boolean{
        return isSelectionMode
    }




    // 获取所有已选择项目的 course_id 集合
    fun getSelectedCourseIds(): ArrayList<String> {
        // Ids come out in the order the beans entered selectedItems. That is click order, unless
        // selectAll filled the list in data order.
        val selectedCourseIds = ArrayList<String>()

        selectedItems.forEach {
            selectedCourseIds.add(it.course_id)
        }

        return selectedCourseIds
    }

    /**
     * Unlike selectAll, this neither notifies the list nor calls selectAllListener.
     */
    fun deselectAll() {
        data.forEach {
            it.isSelect = 0
        }
        selectedItems.clear()
    }

}
