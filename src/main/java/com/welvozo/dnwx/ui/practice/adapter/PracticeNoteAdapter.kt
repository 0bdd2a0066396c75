/*
 * Shows a list of practice notes and, in edit mode, lets the user pick notes for deletion. Each
 * row's selection is held in three places: the bean's isSelect flag, selectedNotes and
 * selectedIds. Every toggle path updates all three together. After each row toggle,
 * onSelectAllListener is told whether every row is now picked. The caller turns edit mode on with
 * setEditMode, reads ids through getSelectedIds, then calls removeData to drop the picked notes
 * from the shared list.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.PracticeNote
import com.welvozo.dnwx.ui.practice.activity.PracticeNoteDetailActivity
import com.app.utils.HtmlUtils
import kotlinx.android.synthetic.main.item_practice_note.view.*

class PracticeNoteAdapter(val context: Context?, val data: ArrayList<PracticeNote>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // When true, checkboxes are shown and taps on the row or title toggle selection instead of
    // opening the note or reporting its topic.
    private var editMode = false
    private var onTopicClickListener: ((topicId: String) -> Unit)? = null
    private var onSelectAllListener: ((isSelectAll: Boolean) -> Unit)? = null
    // Parallel to selectedNotes: ids are handed to callers, while the note objects are what
    // removeData deletes from data.
    private val selectedIds: ArrayList<String> = arrayListOf()
    private val selectedNotes: ArrayList<PracticeNote> = arrayListOf()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val bean = data[position]
        itemView.tv_course.text = HtmlUtils.removeAllTags(bean.topic_title)
        itemView.tv_time.text = bean.time
        itemView.tv_content.text = bean.content
        // Visibility is set on every bind, so recycled rows follow the current mode after
        // setEditMode redraws the list.
        itemView.checkBox.visibility = if (editMode) View.VISIBLE else View.GONE
        // Restored from the bean because recycled views still hold the previous row's checked
        // state.
        itemView.checkBox.isChecked = bean.isSelect == 1
        // By the time this click listener runs, the widget has already flipped isChecked, so the
        // new state decides between adding and removing.
        itemView.checkBox.setOnClickListener {
            if (itemView.checkBox.isChecked) {
                bean.isSelect = 1
                selectedNotes.add(bean)
                selectedIds.add(bean.note_id)
            } else {
                bean.isSelect = 0
                selectedNotes.remove(bean)
                selectedIds.remove(bean.note_id)
            }
            // True only when the selected count matches the row count, for example 3 selected of 3
            // notes gives true and 2 of 3 gives false.
            this.onSelectAllListener?.invoke(selectedIds.size == data.size)
        }
        itemView.tv_course.setOnClickListener {
            if (editMode) {
                // Setting isChecked in code does not fire the checkbox's click listener, so this
                // path repeats the bookkeeping itself.
                val isChecked = holder.itemView.checkBox.isChecked
                holder.itemView.checkBox.isChecked = !isChecked

                if (holder.itemView.checkBox.isChecked) {
                    bean.isSelect = 1
                    selectedNotes.add(bean)
                    selectedIds.add(bean.note_id)
                } else {
                    bean.isSelect = 0
                    selectedNotes.remove(bean)
                    selectedIds.remove(bean.note_id)
                }
                this.onSelectAllListener?.invoke(selectedIds.size == data.size)
            } else {
                // Outside edit mode, a title tap only reports the topic id and leaves navigation
                // to the listener.
                this.onTopicClickListener?.invoke(bean.exam_topic_id)
            }
        }
        holder.itemView.setOnClickListener {
            if (editMode) {
                val isChecked = holder.itemView.checkBox.isChecked
                holder.itemView.checkBox.isChecked = !isChecked

                if (holder.itemView.checkBox.isChecked) {
                    bean.isSelect = 1
                    selectedNotes.add(bean)
                    selectedIds.add(bean.note_id)
                } else {
                    bean.isSelect = 0
                    selectedNotes.remove(bean)
                    selectedIds.remove(bean.note_id)
                }
                this.onSelectAllListener?.invoke(selectedIds.size == data.size)
            } else {
                // Outside edit mode, a row tap opens the detail screen with the topic id and note
                // text.
                PracticeNoteDetailActivity.startActivity(context, bean.exam_topic_id, bean.content)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_practice_note, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun getOnTopicClickListener(): ((topicId: String) -> Unit)? {
        return onTopicClickListener
    }

    fun setOnTopicClickListener(onTopicClickListener: ((topicId: String) -> Unit)?) {
        this.onTopicClickListener = onTopicClickListener
    }

    // Redraws every row so checkbox visibility follows the flag; existing selections are kept.
    fun setEditMode(folds: Boolean) {
        editMode = folds
        notifyDataSetChanged()
    }

    // Returns the live list rather than a copy, so later toggles show up in it.
    fun getSelectedIds(): ArrayList<String> {
        return selectedIds
    }

    // Removes each selected note from data by equality, redraws, then empties both selection lists
    // so stale entries do not carry over.
    fun removeData() {
        for (item in selectedNotes) {
            data.remove(item)
        }
        notifyDataSetChanged()
        selectedNotes.clear()
        selectedIds.clear()
    }

    fun setOnSelectAllListener(onSelectAllListener: ((isSelectAll: Boolean) -> Unit)?) {
        this.onSelectAllListener = onSelectAllListener
    }

    // Rebuilds the selection from scratch: true marks and collects every note, false resets every
    // flag. It does not call onSelectAllListener.
    fun selectAll(isSelectAll: Boolean) {
        selectedIds.clear()
        selectedNotes.clear()

        if (isSelectAll) {
            for (item in data) {
                item.isSelect = 1
                selectedIds.add(item.note_id)
                selectedNotes.add(item)
            }
        } else {
            for (item in data) {
                item.isSelect = 0
            }
            selectedNotes.clear()
            selectedIds.clear()
        }

        notifyDataSetChanged()
    }

    fun getOnSelectAllListener(): ((isSelectAll: Boolean) -> Unit)? {
        return onSelectAllListener
    }

    fun clearSelection() {
        // Resets flags and lists without notifying the adapter, so rows on screen keep their
        // checked look until they are next bound.
        data.forEach { it.isSelect = 0 }
        selectedIds.clear()
        selectedNotes.clear()
    }
}
