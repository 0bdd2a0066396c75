/*
 * Lists the user's notes with course and chapter title, time, text and an optional image, and lets
 * the user select notes for deletion in edit mode. Each MyNoteBean's isSelect flag (1 or 0) drives
 * the checkbox on bind, while the private selectedItems list feeds removeData and
 * getSelectedNoteIds. Outside edit mode, taps open the note detail, preview the image, play the
 * video or report the chapter id through callbacks; in edit mode a row tap toggles selection
 * instead. Checkbox taps, row taps and selectAll report through editModeListener whether all rows
 * are selected.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.easefun.polyv.livecloudclass.modules.bean.MyNoteBean
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.mine.activity.NoteDetailActivity
import com.app.utils.ImageLoader
import com.welletec.baselibs.utils.ImagePreviewer

//我的笔记-列表适配器
class MyNoteAdapter(val context: Context?, val data: ArrayList<MyNoteBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    //是否处于编辑模式
    private var editMode = false

    // 全选状态回调
    var editModeListener: ((Boolean) -> Unit)? = null

    //笔记点击事件
    var noteClickListener: ((String) -> Unit)? = null

    //视频播放点击事件
    var playClickListener: ((MyNoteBean) -> Unit)? = null

    //已选择的条目
    private val selectedItems: MutableList<MyNoteBean> = mutableListOf()

    // 判断当前是否为编辑模式
    fun isEditMode() = editMode

    // 设置编辑模式并刷新
    fun setEditMode(enabled: Boolean) {
        // Rebinding matters here because the play button's listener is attached or cleared at bind
        // time from editMode.
        editMode = enabled
        notifyDataSetChanged()
    }

    // 全选/取消全选
    fun selectAll(select: Boolean) {
        // Clearing first avoids duplicates; with three notes, selectAll(true) reports true and
        // selectAll(false) reports false before the refresh.
        selectedItems.clear()
        if (select) {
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
        // 回调全选状态
        editModeListener?.invoke(selectedItems.size == data.size)
        notifyDataSetChanged()
    }

    // 删除选中
    fun removeData() {
        // Removes from the shared data list by equality, refreshes, then empties the selection, so
        // getSelectedNoteIds must be read before this call if the ids are needed.
        selectedItems.forEach {
            data.remove(it)
        }
        notifyDataSetChanged()
        selectedItems.clear()
    }

    // 清除选中
    fun clearSelection() {
        // Resets flags and the list without refreshing views or calling editModeListener.
        data.forEach {
            it.isSelect = 0
        }
        selectedItems.clear()
    }

    // 获取选中的note_id列表
    fun getSelectedNoteIds(): ArrayList<String> {
        // Ids follow selection order, e.g. tapping note B then note A yields B's id, then A's.
        val ids = ArrayList<String>()
        selectedItems.forEach {
            ids.add(it.note_id)
        }
        return ids
    }


    //创建ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Requires a non-null context, or this throws.
        val view: View = LayoutInflater.from(context!!).inflate(R.layout.item_note, parent, false)
        return ViewHolder(view)
    }

    //获取子项数量
    override fun getItemCount(): Int {
        return data.size
    }

    //绑定数据
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean: MyNoteBean = data[position]
        var view = holder.itemView
        //课程名称：章节名称
        val video: AppCompatTextView = view.findViewById(R.id.tv_course)
        // Joins the course and chapter names with a full-width colon.
        video.text = bean.course_name + "：" + bean.node_name
        //时间
        val time: AppCompatTextView = view.findViewById(R.id.tv_time)
        time.text = bean.notice_time
        //笔记内容
        val content: AppCompatTextView = view.findViewById(R.id.tv_content)
        content.text = bean.note_content
        // The play button and image preview are set up only when note_img has a value; otherwise
        // the whole image area is hidden.
        if (bean.note_img.isNullOrEmpty()) {
            val imgLy: LinearLayout = view.findViewById(R.id.img_ly)
            imgLy.visibility = View.GONE
        } else {
            val imgLy: LinearLayout = view.findViewById(R.id.img_ly)
            imgLy.visibility = View.VISIBLE
            // The play button shows only for a positive duration, and its listener exists only
            // outside edit mode, so after the rebind from setEditMode, taps in edit mode do
            // nothing.
            if (bean.duration != null && bean.duration!! > 0) {
                val btnPlay: AppCompatTextView = view.findViewById(R.id.btn_play)
                btnPlay.visibility = View.VISIBLE
                // 非编辑模式下才设置播放事件
                if (!editMode) {
                    btnPlay.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            playClickListener?.invoke(bean)
                        }
                    })
                } else {
                    btnPlay.setOnClickListener(null)
                }
            } else {
                val btnPlay: AppCompatTextView = view.findViewById(R.id.btn_play)
                btnPlay.visibility = View.GONE
            }
            //图片
            val img: AppCompatImageView = view.findViewById(R.id.video_img)
            ImageLoader.loadRoundedImage(
                view.context,
                bean.note_img,
                img
            )
            //预览图片事件
            val imgView: AppCompatImageView = view.findViewById(R.id.video_img)
            // Unlike the play button, this listener stays attached and checks editMode at tap
            // time; note_img is non-empty in this branch, so the !! holds.
            imgView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (!editMode) {
                        ImagePreviewer.showImages(
                            view.context,
                            0,
                            listOf(bean.note_img!!)
                        )
                    }
                }
            })
        }

        //编辑框
        val checkBox = view.findViewById<CheckBox>(R.id.checkBox)
        // The checked state is copied from bean.isSelect before any listener is set, so recycled
        // rows show the right state and the assignment runs no click logic.
        checkBox.visibility = if (editMode) View.VISIBLE else View.GONE
        // 重要：绑定checkBox状态
        checkBox.isChecked = bean.isSelect == 1

        val btnQuan = view.findViewById<CheckBox>(R.id.checkBox)
        // The CheckBox has already toggled when onClick runs, so isChecked is the new state; the
        // listener gets true only when the selection size equals the row count.
        btnQuan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (btnQuan.isChecked) {
                    bean.isSelect = 1
                    selectedItems.add(bean)
                } else {
                    bean.isSelect = 0
                    selectedItems.remove(bean)
                }
                // 回调全选状态
                editModeListener?.invoke(selectedItems.size == data.size)
            }
        })
        //课程名称点击事件
        val tvCourse = view.findViewById<AppCompatTextView>(R.id.tv_course)
        // Outside edit mode this reports the note's node_id, not its note_id, to the owner.
        tvCourse.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!editMode) {
                    noteClickListener?.invoke(bean.node_id)
                }
            }
        })
        //条目点击事件
        holder.itemView.setOnClickListener {
            // A row tap does not toggle the checkbox, so it is flipped by hand before the same
            // bookkeeping as the checkbox listener; outside edit mode the tap opens the detail
            // screen for this bean.
            if (editMode) {
                // 编辑状态下点击条目切换选中
                val cb = holder.itemView.findViewById<CheckBox>(R.id.checkBox)
                cb.isChecked = !cb.isChecked
                // 更新数据和选中列表
                if (cb.isChecked) {
                    bean.isSelect = 1
                    selectedItems.add(bean)
                } else {
                    bean.isSelect = 0
                    selectedItems.remove(bean)
                }
                // 回调全选状态
                editModeListener?.invoke(selectedItems.size == data.size)
            } else {
                NoteDetailActivity.start(context, bean)
            }
        }
    }

    //定义ViewHoder
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}
}
