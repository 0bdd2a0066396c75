/*
 * Shows saved articles in a list and lets the user select some of them for bulk actions. Selection
 * is kept in two places that must agree: the isSelect flag on each item, which outlives view
 * recycling, and the selectedItems list, which getSelectedIds and removeData read. In edit mode a
 * row tap toggles that row, and a tap on the check box goes through
 * CollectInformationCheckListener instead. After each change the selection listener learns whether
 * every row is selected.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CollectInformation
import com.welvozo.dnwx.ui.information.activity.InformationDetailActivity
import com.app.utils.ImageLoader
import com.welvozo.dnwx.view.CornersImageView

class CollectInformationAdapter(
    val context: Context?,
    val data: ArrayList<CollectInformation>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var editMode = false
    /**
     * Live list shared with CollectInformationCheckListener; an item is added when its row turns
     * checked and removed when it turns unchecked.
     */
    private val selectedItems = ArrayList<CollectInformation>()
    /**
     * Gets true when the selected count equals the item count, e.g. 3 of 3 gives true and 2 of 3
     * gives false.
     */
    private var selectionListener: ((Boolean) -> Unit)? = null

    fun isEditMode(): Boolean = editMode

    fun getSelectionListener(): ((Boolean) -> Unit)? = selectionListener

    // 供勾选框监听器访问已选项
    internal fun getSelectedItems(): ArrayList<CollectInformation> = selectedItems

    override fun getItemCount(): Int = data.size

    /**
     * Ids come out in the order the items entered the selection.
     */
    fun getSelectedIds(): ArrayList<String> {
        val ids = ArrayList<String>() // 初始化 ArrayList
        for (selectedItem in selectedItems) {
            ids.add(selectedItem.article_id) // 将每个选中项的 ID 添加到 ArrayList 中
        }
        return ids
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        with(holder.itemView) {
            ImageLoader.loadRoundedImage(context, item.cover, findViewById<CornersImageView>(R.id.item_img), 8)
            findViewById<AppCompatTextView>(R.id.tv_course_name).text = item.name
            findViewById<AppCompatTextView>(R.id.tv_time).text = item.collect_time
            findViewById<AppCompatTextView>(R.id.click_count).text =  item.click_count
            findViewById<AppCompatTextView>(R.id.tv_zan).isSelected = item.is_like
            findViewById<AppCompatTextView>(R.id.tv_zan).text =  item.like_count

            val checkBox = findViewById<CheckBox>(R.id.checkBox)
            checkBox.visibility = if (editMode) View.VISIBLE else View.GONE
            // The state comes from the item flag, not from the recycled view, so a reused row
            // shows its own item's state.
            checkBox.isChecked = item.isSelect == 1

            // A new listener is set on each bind so that it holds the item now shown in this row.
            findViewById<CheckBox>(R.id.checkBox).setOnClickListener(CollectInformationCheckListener(this, this@CollectInformationAdapter, item))

            holder.itemView.setOnClickListener {
                if (editMode) {
                    // A row tap does not toggle the check box on its own, so it is flipped here
                    // before the selection is updated.
                    holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked = !holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked
                    if (holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked) {
                        item.isSelect = 1
                        selectedItems.add(item)
                    } else {
                        item.isSelect = 0
                        selectedItems.remove(item)
                    }
                    selectionListener?.invoke(selectedItems.size == data.size) // 更新全选状态
                } else {
                    InformationDetailActivity.start(this@CollectInformationAdapter.context, item.article_id)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_collect_information, parent, false)
        return ViewHolder(view)
    }

    fun removeData() {
        for (selectedItem in selectedItems) {
            data.remove(selectedItem)
        }
        // Rows are refreshed and the selection is then emptied, so getSelectedIds returns nothing
        // afterwards.
        notifyDataSetChanged()
        selectedItems.clear()
    }

    /**
     * Sets or clears every item flag and rebuilds the selection to match; with an empty list the
     * listener still gets true, since 0 equals 0.
     */
    fun selectAll(select: Boolean) {
        if (select) {
            selectedItems.clear()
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
        selectionListener?.invoke(selectedItems.size == data.size) // 更新全选状态
        notifyDataSetChanged()
    }


    /**
     * Rebinding every row is what shows or hides the check boxes.
     */
    fun setEditMode(isEditMode: Boolean) {
        editMode = isEditMode
        notifyDataSetChanged()
    }

    /**
     * Does not notify the adapter, so visible check boxes keep their look until the rows are next
     * rebound, e.g. by setEditMode.
     */
    fun clearSelection() {
        data.forEach { it.isSelect = 0 }
        selectedItems.clear()
    }

    fun setSelectionListener(listener: ((Boolean) -> Unit)?) {
        selectionListener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
