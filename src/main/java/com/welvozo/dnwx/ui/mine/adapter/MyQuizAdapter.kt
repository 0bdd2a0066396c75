/*
 * Shows the current user's answers to questions as a list, and can switch into a select mode for
 * picking rows in bulk. Each row shows the asker's avatar, name, time and question, plus the
 * user's answer with a coloured label prefix, and the course and chapter line. Outside select
 * mode, a row click reports the row's bean and a click on the course line reports its chapter id.
 * In select mode, both the checkbox and the row toggle the bean's isSelect flag and its membership
 * in selectedList, and every toggle reports whether all rows are now selected. removeData and
 * getSelectedIds read that same list.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.MyAnswerListBean
import com.app.utils.ImageLoader
import kotlinx.android.synthetic.main.item_my_quiz.view.*

class MyQuizAdapter(
    val context: Context?,
    val data: ArrayList<MyAnswerListBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Decides whether checkboxes are shown and whether row clicks toggle selection or open the
    // item.
    private var selectMode: Boolean = false
    // Holds the beans whose isSelect is 1, in the order they were picked; checkbox clicks, row
    // clicks, selectAll, clearSelection and removeData keep it in step with the flags.
    private val selectedList = arrayListOf<MyAnswerListBean>()
    // Receives true only when the selected count equals the row count, after each toggle and after
    // selectAll.
    var selectAllListener: ((Boolean) -> Unit)? = null
    var itemClickListener: ((MyAnswerListBean) -> Unit)? = null
    var chapterClickListener: ((String) -> Unit)? = null

    fun isSelectMode(): Boolean {
        return selectMode
    }

    fun setSelectMode(mode: Boolean) {
        selectMode = mode
        // Rebinds every row so each checkbox is shown or hidden to match the new mode.
        notifyDataSetChanged()
    }

    fun getSelectedIds(): ArrayList<String> {
        val ids = arrayListOf<String>()
        // The ids come out in the order the rows were selected, not in list order.
        selectedList.forEach { ids.add(it.feedback_id) }
        return ids
    }

    fun clearSelection() {
        // There is no notify call here, so checkboxes already on screen change only on their next
        // bind or when the caller notifies.
        data.forEach { it.isSelect = 0 }
        selectedList.clear()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemV = holder.itemView
        val bean = data[position]
        with(itemV) {
            ImageLoader.loadHeadImage(context, bean.head_photo, user_img)
            user_name.text = bean.nickname
            tv_time.text = bean.question_time
            tv_content.text = bean.question_content
            val str = "我的回答：${bean.feedback_content}"
            val spanS = SpannableString(str)
            // The span covers characters 0 to 5, which is exactly the five-character label before
            // the answer text, so only the label takes the third-text colour.
            spanS.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(itemV.context, R.color.colorThirdText)),
                0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tv_answer.text = spanS
            //课程名称
            tv_course_name.text = "视频：${bean.course_name}\t${bean.chapter_name}"
            //编辑模式选择
            checkBox.visibility = if (selectMode) View.VISIBLE else View.GONE
            // A recycled view keeps its old checked state, so the state is always reset from the
            // bean.
            checkBox.isChecked = bean.isSelect == 1
            checkBox.setOnClickListener {
                // By the time this listener runs the checkbox has already toggled itself, so
                // isChecked is the new state.
                if (checkBox.isChecked) {
                    bean.isSelect = 1
                    selectedList.add(bean)
                } else {
                    bean.isSelect = 0
                    selectedList.remove(bean)
                }
                // For example, with 3 rows and all 3 picked this passes true, and unchecking one
                // passes false.
                selectAllListener?.invoke(selectedList.size == data.size)
            }
            //课程点击
            tv_course_name.setOnClickListener {
                // In select mode a click on the course line does nothing.
                if (!selectMode) {
                    chapterClickListener?.invoke(bean.chapter_id)
                }
            }
        }

        holder.itemView.setOnClickListener {
            if (selectMode) {
                // Setting isChecked from code does not fire the checkbox's click listener, so the
                // same bookkeeping is repeated below.
                holder.itemView.checkBox.isChecked = !holder.itemView.checkBox.isChecked
                if (holder.itemView.checkBox.isChecked) {
                    bean.isSelect = 1
                    selectedList.add(bean)
                } else {
                    bean.isSelect = 0
                    selectedList.remove(bean)
                }
                selectAllListener?.invoke(selectedList.size == data.size)
            } else {
                itemClickListener?.invoke(bean)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemV: View = LayoutInflater.from(context).inflate(R.layout.item_my_quiz, parent, false)
        return ViewHolder(itemV)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Removes each selected bean from data using equals, rebinds all rows, and then empties the
    // selection. With nothing selected it only rebinds.
    fun removeData() {
        data.run {
            selectedList.forEach {
                remove(it)
            }
        }
        notifyDataSetChanged()
        selectedList.clear()
    }

    fun selectAll(select: Boolean) {
        // The list is rebuilt from scratch, so earlier picks are never counted twice.
        selectedList.clear()
        //全选与取消全选
        if (select) {
            data.forEach {
                it.isSelect = 1
                selectedList.add(it)
            }
        } else {
            data.forEach {
                it.isSelect = 0
            }
            selectedList.clear()
        }
        // With 4 rows, select true passes true and select false passes false. With no rows, either
        // call passes true, because 0 equals 0.
        selectAllListener?.invoke(selectedList.size == data.size)
        notifyDataSetChanged()
    }
}
