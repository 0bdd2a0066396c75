/*
 * Shows course quiz entries and supports a select mode for picking rows to delete. Each row's
 * selection is kept twice, as the bean's isSelect flag (1 selected, 0 not) and as membership in
 * selectedItems, and every selection path updates both. Outside select mode a row tap goes to
 * itemClickListener and the play button to playListener. Inside it, a row tap toggles selection,
 * the play button is ignored, and selectAllListener hears whether every row is now selected.
 * removeData then drops the selected rows from data.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CourseQuizListBean
import java.util.ArrayList

class CourseQuizAdapter(
    val context: Context?, val data: ArrayList<CourseQuizListBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var itemClickListener: ((bean: CourseQuizListBean) -> Unit)? = null
    private var playListener: ((chapterId: String) -> Unit)? = null
    private var selectAllListener: ((isSelected: Boolean) -> Unit)? = null
    private var selectMode = false

    /**
     * Holds the beans picked in select mode, in the order they were picked. getSelectedQuestionIds
     * and removeData read it, and its size compared with data.size drives selectAllListener.
     */
    private val selectedItems = ArrayList<CourseQuizListBean>()

    fun setItemClickListener(listener: ((bean: CourseQuizListBean) -> Unit)?) {
        itemClickListener = listener
    }

    fun getItemClickListener(): ((bean: CourseQuizListBean) -> Unit)? {
        return itemClickListener
    }

    fun setPlayListener(listener: ((chapterId: String) -> Unit)?) {
        playListener = listener
    }

    fun getPlayListener(): ((chapterId: String) -> Unit)? {
        return playListener
    }

    fun setSelectAllListener(listener: ((isSelected: Boolean) -> Unit)?) {
        selectAllListener = listener
    }

    fun getSelectAllListener(): ((isSelected: Boolean) -> Unit)? {
        return selectAllListener
    }

    fun isSelectMode(): Boolean {
        return selectMode
    }

    /**
     * Maps the selection to question_id values in selection order; an empty selection gives an
     * empty list.
     */
    fun getSelectedQuestionIds(): ArrayList<String> {
        val selectedId = arrayListOf<String>()
        selectedItems.forEach {
            selectedId.add(it.question_id)
        }
        return selectedId
    }

    /**
     * Resets the model only and makes no notify call, so visible checkboxes change on their next
     * bind.
     */
    fun clearSelection() {
        selectedItems.clear()
        data.forEach {
            it.isSelect = 0
        }
    }

    /**
     * Removes each selected bean from the backing list and redraws all rows, then empties the
     * selection so later size checks start from zero.
     */
    fun removeData() {
        selectedItems.forEach {
            data.remove(it)
        }
        notifyDataSetChanged()
        selectedItems.clear()
    }

    /**
     * 全选
     */
    fun selectAll(isSelect: Boolean) {
        selectedItems.clear()
        if (isSelect) {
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
        // With three rows, selectAll(true) reports true and selectAll(false) reports false; with
        // an empty list both report true, since 0 == 0.
        selectAllListener?.invoke(selectedItems.size == data.size)
        notifyDataSetChanged()
    }

    /**
     * Switching mode leaves selectedItems and isSelect untouched; the full redraw shows or hides
     * every checkbox.
     */
    fun setSelectMode(isSelect: Boolean) {
        selectMode = isSelect
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_course_quiz, parent, false)
        return ViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_course_name).text = bean.course_name
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_chapter_name).text = bean.chapter_name
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_quiz_content).text = bean.question_content
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_time).text = bean.question_time
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_answer).text = bean.feedback_content
        // Visibility and checked state are set on every bind so a recycled view never keeps the
        // previous row's checkbox.
        holder.itemView.findViewById<CheckBox>(R.id.checkBox).isVisible = selectMode
        holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked = bean.isSelect == 1
        // A CheckBox toggles itself before its OnClickListener runs, so isChecked here is already
        // the new state.
        holder.itemView.findViewById<CheckBox>(R.id.checkBox).setOnClickListener {
            if (holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked) {
                bean.isSelect = 1
                selectedItems.add(bean)
            } else {
                bean.isSelect = 0
                selectedItems.remove(bean)
            }
            selectAllListener?.invoke(selectedItems.size == data.size)
        }
        holder.itemView.findViewById<AppCompatButton>(R.id.btn_play).setOnClickListener {
            if (!selectMode) playListener?.invoke(bean.chapter_id)
        }
        holder.itemView.setOnClickListener {
            if (selectMode) {
                // The row's own click does not reach the checkbox, so the toggle is done by hand
                // before the model is updated the same way as in the checkbox handler.
                holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked = !holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked
                if (holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked) {
                    bean.isSelect = 1
                    selectedItems.add(bean)
                } else {
                    bean.isSelect = 0
                    selectedItems.remove(bean)
                }
                selectAllListener?.invoke(selectedItems.size == data.size)
            } else {
                itemClickListener?.invoke(bean)
            }
        }
    }

}
