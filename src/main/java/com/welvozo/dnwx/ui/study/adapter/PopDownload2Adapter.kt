/*
 * Lists files for a download picker and collects the ones the user ticks into selectedFiles.
 * otherSel holds the URLs of files that are already downloaded. A row whose url matches one of
 * them is shown checked, gets a disabled checkbox and shows the tv_download label. A tap on the
 * checkbox or on the row adds the file to selectedFiles or removes it, following the checkbox's
 * new state. A tap on a row that is already downloaded only shows a toast.
 */
package com.welvozo.dnwx.ui.study.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.utils.ToastUtils
import com.easefun.polyv.livecloudclass.modules.bean.FileBean
import com.welvozo.dnwx.R

/**
 * otherSel is compared with each file's url, so a file counts as downloaded only when its url
 * string is exactly equal to one of these entries.
 */
class PopDownload2Adapter(
    val context: Context?,
    val data: List<FileBean>,
    private val otherSel: List<String>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 用户选中的文件
    var selectedFiles = ArrayList<FileBean>()

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_name).text = bean.name
        // Every row starts unchecked, enabled and without the label. Without this reset, a
        // recycled view from a downloaded file would keep its locked state on a different file.
        holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked = false
        holder.itemView.findViewById<CheckBox>(R.id.checkBox).isEnabled = true
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_download).visibility = View.GONE
        //已下载的文件勾选并禁用
        otherSel.forEach {
            if (it == bean.url) {
                holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked = true
                holder.itemView.findViewById<CheckBox>(R.id.checkBox).isEnabled = false
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_download).visibility = View.VISIBLE
            }
        }
        // 监听
        holder.itemView.findViewById<CheckBox>(R.id.checkBox).setOnClickListener(
            CheckClickListener(
                holder.itemView,
                this,
                bean
            )
        )
        // The row listener covers taps outside the checkbox and keeps selectedFiles in step with
        // the checkbox it toggles by hand.
        holder.itemView.setOnClickListener(
            ItemClickListener(
                holder.itemView,
                this,
                bean
            )
        )
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_pop_download, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private class CheckClickListener(
        private val itemView: View,
        private val adapter: PopDownload2Adapter,
        private val bean: FileBean
    ) : View.OnClickListener {
        /**
         * The CheckBox has already toggled itself when this click runs, so isChecked gives the new
         * state to apply to selectedFiles.
         */
        override fun onClick(view: View?) {
            if (itemView.findViewById<CheckBox>(R.id.checkBox).isChecked) {
                adapter.selectedFiles.add(bean)
            } else {
                adapter.selectedFiles.remove(bean)
            }
        }
    }

    private class ItemClickListener(
        private val itemView: View,
        private val adapter: PopDownload2Adapter,
        private val bean: FileBean
    ) : View.OnClickListener {
        /**
         * A row tap does not toggle the checkbox, so it is flipped here and then the same add or
         * remove rule follows. A disabled checkbox marks a file from otherSel.
         */
        override fun onClick(view: View?) {
            if (itemView.findViewById<CheckBox>(R.id.checkBox).isEnabled) {
                itemView.findViewById<CheckBox>(R.id.checkBox)
                    .isChecked = !itemView.findViewById<CheckBox>(R.id.checkBox).isChecked
                if (itemView.findViewById<CheckBox>(R.id.checkBox).isChecked) {
                    adapter.selectedFiles.add(bean)
                } else {
                    adapter.selectedFiles.remove(bean)
                }
            } else {
                // For a downloaded file the tap changes nothing in selectedFiles and only shows a
                // toast.
                ToastUtils.messageToaster.show(itemView.context.resources.getString(R.string.downloaded))
            }
        }
    }
}
