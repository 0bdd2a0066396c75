/*
 * Shows a list of comment entries, each with an image, names and text, and lets the user pick
 * several of them for deletion. Selection is kept in two places that must agree: the isSelect flag
 * on each bean (1 means selected), which decides the checkbox state on bind, and the selectedItems
 * list, which getSelectedIds and removeData read. Edit mode changes what a tap does: it shows the
 * checkboxes and makes a row tap toggle selection, while outside edit mode a tap reports the
 * chapter_id. Every selection change reports whether selectedItems is as long as data.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CommentListBean
import com.app.utils.ImageLoader
import kotlinx.android.synthetic.main.item_comment.view.*

class CommentAdapter(val context: Context?, val data: ArrayList<CommentListBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Receives true when the selected count equals the item count, so a host can keep a select-all
    // control in step.
    private var selectAllListener: ((Boolean) -> Unit)? = null
    // Only called outside edit mode, with the tapped item's chapter_id.
    private var chapterClickListener:((String) -> Unit)? = null
    // Holds the same beans as data, so removeData can drop them from data by equality.
    private val selectedItems = ArrayList<CommentListBean>()
    // Decides both checkbox visibility and whether a row tap selects or opens a chapter.
    private var editMode = false // 是否是编辑模式

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(layout: View) : RecyclerView.ViewHolder(layout)

    fun isEditMode(): Boolean {
        return editMode
    }

    fun getSelectAllListener(): ((Boolean) -> Unit)? {
        return selectAllListener
    }

    fun getChapterClickListener(): ((String) -> Unit)? {
        return chapterClickListener
    }

    /**
     * 获取选中数据的 id
     * @return ArrayList<String>
     */
    fun getSelectedIds(): ArrayList<String> {

        // Ids come out in the order the items were selected, not in list order.
        val selectedIds = ArrayList<String>()
        for (i in selectedItems) {
            selectedIds.add(i.course_evaluation_id)
        }
        return selectedIds

    }

    // 取消所有选中状态（不刷新列表）
    fun clearSelected() {
        // Does not call notifyDataSetChanged, so rows already on screen keep their checkboxes
        // ticked until the caller refreshes.
        for (item in data) {
            item.isSelect = 0
        }
        selectedItems.clear()
    }

    /**
     * 删除选中的课程
     */
    fun removeData() {

        // Beans are removed from data one by one, then the whole list is redrawn once.
        for (i in selectedItems) {
            data.remove(i)
        }
        notifyDataSetChanged()

        // Cleared after removal so a later getSelectedIds starts empty.
        selectedItems.clear()
    }

    // 添加选择全选的功能
    fun selectAll(isSelect: Boolean) {
        selectedItems.clear()
        if (isSelect) {
            for (item in data) {
                item.isSelect = 1
                selectedItems.add(item)
            }
        } else {
            for (item in data) {
                item.isSelect = 0
            }
            selectedItems.clear()
        }
        // After selecting everything, 5 selected against 5 items reports true. After clearing, 0
        // against 5 reports false, but with an empty list 0 == 0 reports true.
        selectAllListener?.invoke(selectedItems.size == data.size)
        notifyDataSetChanged()
    }

    // 添加设置编辑模式的方法
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val info = data[position]

        holder.itemView.apply {
            ImageLoader.loadRoundedImage(context, info.course_img, course_img, 8)
            tv_course_name.text = info.chapter_name
            tv_chapter_name.text = "课程：${info.course_name}"
            tv_content.text = info.content

            // Hidden outside edit mode, but the checked state is still bound from isSelect so it
            // shows correctly once edit mode is turned on.
            checkBox.visibility = if (editMode) View.VISIBLE else View.GONE
            checkBox.isChecked = info.isSelect.equals(1)

            // 设置 item 中的 CheckBox 的点击事件
            checkBox.setOnClickListener {
                // By the time the click listener runs, the CheckBox has already toggled itself, so
                // this reads the new state.
                if (findViewById<CheckBox>(R.id.checkBox).isChecked) {
                    info.isSelect = 1
                    selectedItems.add(info)
                } else {
                    info.isSelect = 0
                    selectedItems.remove(info)
                }

                // 通知是否已全选
                selectAllListener?.invoke(selectedItems.size == data.size)
            }

            // 给 item 设置点击事件
            holder.itemView.setOnClickListener {

                // Setting isChecked in code does not fire the CheckBox click listener, so the bean
                // and selectedItems are updated here by hand.
                if (editMode) {
                    // 在编辑模式下点击 item 时，查找 item 中的 CheckBox 并切换选中状态
                    holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked =
                        !holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked
                    // 设置 CheckBox 的状态
                    if (holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked) {
                        info.isSelect = 1
                        selectedItems.add(info)
                    } else {
                        info.isSelect = 0
                        selectedItems.remove(info)
                    }
                    // 通知是否已全选
                    selectAllListener?.invoke(selectedItems.size == data.size)

                } else {
                    // Outside edit mode, selection is left untouched.
                    chapterClickListener?.invoke(info.chapter_id)
                }
            }
        }

    }

    /**
     * 设置选择监听
     * @param listener Function1<Boolean, Unit>?
     */
    fun setSelectAllListener(listener: ((Boolean) -> Unit)?) {
        selectAllListener = listener
    }

    fun setChapterClickListener(listener:((String) -> Unit)?){
        this.chapterClickListener=listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row its layout params.
        val layout =
            LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false)
        return ViewHolder(layout)
    }

}
