/*
 * Shows each downloaded course as a row with its cover, name, file count, total size and a badge
 * counting unfinished downloads, and lets the user pick rows for deletion. Selection is kept in
 * two places that must agree: each MyDownloadBean's isSelect flag (1 or 0), which every bind
 * copies into the row checkbox, and the selectedItems list that removeData deletes from data.
 * setEditMode shows or hides the checkboxes, and the tap handlers read editMode when tapped: in
 * edit mode a tap toggles selection, otherwise it opens DownloadManageActivity with the course's
 * node list. selectAllListener tells the owner whether every row is selected.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.example.polyv_sdk.bean.PolyvDownloadInfo
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.MyDownloadBean
import com.welvozo.dnwx.ui.mine.activity.DownloadManageActivity
import com.app.utils.ImageLoader
import com.welvozo.dnwx.view.CornersImageView

//我的下载-列表适配器
class MyDownloadAdapter(val context: Context?, val data: ArrayList<MyDownloadBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    //是否处于编辑模式
    private var editMode = false

    //已选择的条目
    val selectedItems: ArrayList<MyDownloadBean> = ArrayList()

    //全选回调
    var selectAllListener: ((Boolean) -> Unit)? = null

    // 设置编辑模式并刷新
    fun setEditMode(enabled: Boolean) {
        // Rebinding all rows is what shows or hides the checkboxes; the click handlers read
        // editMode at tap time and need no rebind.
        editMode = enabled
        notifyDataSetChanged()
    }

    // 全选/取消全选
    fun selectAll(select: Boolean) {
        // Clearing first keeps rows from being listed twice; unlike the note list,
        // selectAllListener is not called here.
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
        notifyDataSetChanged()
    }

    // 删除选中
    fun removeData() {
        // Removes each selected bean from data, the same list passed to the constructor, by
        // equality, and empties the selection only after the refresh.
        selectedItems.forEach {
            data.remove(it)
        }
        notifyDataSetChanged()
        selectedItems.clear()
    }

    // 清除选中
    fun clearSelection() {
        // No refresh here, so visible checkboxes keep their state until the next bind, such as the
        // one setEditMode triggers.
        data.forEach {
            it.isSelect = 0
        }
        selectedItems.clear()
    }


    //创建ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(context!!).inflate(R.layout.item_my_download, parent, false)
        return ViewHolder(view)
    }

    //获取子项数量
    override fun getItemCount(): Int {
        return data.size
    }

    //绑定数据
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean: MyDownloadBean = data[position]
        var view = holder.itemView
        //课程图片
        val img: CornersImageView = view.findViewById(R.id.course_img)
        ImageLoader.loadRoundedImage(view.context, bean.courseImg, img)
        //课程名称
        val courseName: AppCompatTextView = view.findViewById(R.id.tv_course_name)
        courseName.text = bean.courseName
        //课程文件数量
        val nodeNum: AppCompatTextView = view.findViewById(R.id.tv_node_num)
        nodeNum.text = "共" + bean.nodeList.size + "个文件"
        //文件大小
        var fileSize: Long = 0
        // Sums filesize over every node as a Long, finished or not, e.g. 300 MB plus 200 MB is
        // shown as 500 MB after the tab-bar-tab separator.
        bean.nodeList.forEach {
            fileSize += it.filesize
        }
        val tvSize: AppCompatTextView = view.findViewById(R.id.tv_node_size)
        tvSize.text = "\t|\t" + Formatter.formatFileSize(view.context, fileSize)
        //编辑框
        val checkBox = view.findViewById<CheckBox>(R.id.checkBox)
        // The checked state comes from bean.isSelect, not from the recycled view, and is set
        // before the listener so it cannot run the selection logic.
        checkBox.visibility = if (editMode) View.VISIBLE else View.GONE
        //绑定checkBox状态
        checkBox.isChecked = bean.isSelect == 1

        val btnQuan = view.findViewById<CheckBox>(R.id.checkBox)
        // A CheckBox flips itself before onClick runs, so isChecked is already the new state; the
        // listener gets true only when the selection count equals the row count, e.g. 4 of 4.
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
                selectAllListener?.invoke(selectedItems.size == data.size)
            }
        })
        //获取当前缓存中的正在缓存的视频数
        val downloadNodes: List<PolyvDownloadInfo> =
            filterDownloads(bean.nodeList, false)
        val size: Int = downloadNodes.size
        if (size > 0) {
            val tvNum: TextView = view.findViewById(R.id.tv_download_num)
            tvNum.visibility = View.VISIBLE
            // Above 99 the badge shows an ellipsis, e.g. 120 unfinished nodes shows "..."; with
            // none it is hidden.
            tvNum.text = if (size > 99) "..." else size.toString()
        } else {
            val tvNum: TextView = view.findViewById(R.id.tv_download_num)
            tvNum.visibility = View.GONE
        }

        // 点击事件
        holder.itemView.setOnClickListener {
            if (editMode) {
                // 编辑状态下点击条目切换选中
                val cb = holder.itemView.findViewById<CheckBox>(R.id.checkBox)
                // A tap on the row does not toggle the checkbox, so it is flipped by hand before
                // the same bookkeeping as the checkbox listener.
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
                selectAllListener?.invoke(selectedItems.size == data.size)
            } else {
                DownloadManageActivity.start(
                    context,
                    bean.nodeList
                )
            }
        }
    }

    //定义ViewHoder
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}


    /**
     * 过滤已缓存、正在缓存的视频
     *
     * @param isAll true 获取已缓存的视频
     * false 获取正在缓存的视频
     */
    private fun filterDownloads(
        videos: List<PolyvDownloadInfo>?,
        isAll: Boolean
    ): List<PolyvDownloadInfo> {
        // Completion is percent * 100 / total in integer math, with total 0 counted as 0; only
        // exactly 100 is finished. E.g. 150 of 300 gives 50, returned when isAll is false; 300 of
        // 300 gives 100, returned only when isAll is true. A null list gives an empty one.
        val downloads: MutableList<PolyvDownloadInfo> = ArrayList()
        if (videos == null) {
            return downloads
        }
        for (download in videos) {
            val current = download.percent
            val total = download.total
            var downloadPrecent: Int
            if (total == 0L) {
                downloadPrecent = 0
            } else {
                downloadPrecent = (current * 100 / total).toInt()
            }
            if (downloadPrecent == 100) {
                if (isAll) {
                    downloads.add(download)
                }
                continue
            }
            if (!isAll) {
                downloads.add(download)
            }
        }
        return downloads
    }
}
