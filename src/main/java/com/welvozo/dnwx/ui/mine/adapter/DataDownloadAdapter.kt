/*
 * Lists course material nodes for download, marks each row as downloadable, already downloaded or
 * without a source, and keeps a selection of rows to fetch. Download state comes from a
 * DownloadChecker queried on each bind and through isSelectable. A selected row has is_select true
 * and sits in selectedItems. Row taps are handled inline, and checkbox taps go to
 * DataDownloadCheckListener, which edits the same list through getSelectedItems. Both tap paths
 * tell selectAllListener whether the selection now covers every selectable row, while selectAll
 * and clearSelection do not call it.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.example.polyv_sdk.database.DownloadChecker
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.DataDownloadBean
import com.welletec.baselibs.utils.ToastUtils
import java.util.ArrayList

class DataDownloadAdapter(
    val context: Context?, val data: List<DataDownloadBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var selectAllListener: ((isSelectAll: Boolean) -> Unit)? = null
    private val selectedItems = ArrayList<DataDownloadBean>()
    /**
     * Created once from the constructor's context. Every isDownloaded call below goes through it,
     * so a row's state reflects the store at bind or tap time.
     */
    private val downloadManager = DownloadChecker.getInstance(context)

    /**
     * Returns the field itself rather than a copy, so DataDownloadCheckListener's add and remove
     * calls change this adapter's selection.
     */
    fun getSelectedItems(): ArrayList<DataDownloadBean> {
        return selectedItems
    }

    /**
     * Unlike selectAll, this clears is_select on every row, including rows that cannot be
     * selected, and then redraws.
     */
    fun clearSelection() {
        selectedItems.clear()
        data.forEach {
            it.is_select = false
        }
        notifyDataSetChanged()
    }

    fun setSelectAllListener(listener: ((selected: Boolean) -> Unit)?) {
        selectAllListener = listener
    }

    fun getSelectAllListener(): ((isSelectAll: Boolean) -> Unit)? {
        return selectAllListener
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_data_download, parent, false)
        return ViewHolder(inflate)
    }

    /**
     * Skips rows with no or empty play_code and rows already downloaded, checked against the
     * download store. Unlike a row tap, this does not call selectAllListener.
     */
    fun selectAll() {
        // Clearing first keeps repeated calls from adding the same row twice.
        selectedItems.clear()
        data.forEach {
            if (isSelectable(it)) {
                selectedItems.add(it)
                it.is_select = true
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Internal so DataDownloadCheckListener can use it for its all-selected count. A null or empty
     * play_code gives false without touching the store; otherwise the row is selectable only while
     * isDownloaded returns false.
     */
    internal fun isSelectable(item: DataDownloadBean): Boolean {
        return !item.play_code.isNullOrEmpty() && !downloadManager.isDownloaded(item.node_id, item.play_code)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]

        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_node_name).text = item.node_name

        // file_type 0 gets the video icon. Other types get the icon of the first extension
        // substring found in play_code, and a null or unmatched play_code falls through to the
        // presentation icon.
        if (item.file_type == 0) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.file_img)
                .setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_item_download_video))
        } else {
            if (item.play_code?.contains(".doc") == true) {
                holder.itemView.findViewById<AppCompatImageView>(R.id.file_img)
                    .setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_item_download_word))
            } else if (item.play_code?.contains(".docx") == true) {
                holder.itemView.findViewById<AppCompatImageView>(R.id.file_img)
                    .setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_item_download_word))
            } else if (item.play_code?.contains(".xls") == true) {
                holder.itemView.findViewById<AppCompatImageView>(R.id.file_img)
                    .setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_item_download_xls))
            } else if (item.play_code?.contains(".xlsx") == true) {
                holder.itemView.findViewById<AppCompatImageView>(R.id.file_img)
                    .setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_item_download_xls))
            } else if (item.play_code?.contains(".pdf") == true) {
                holder.itemView.findViewById<AppCompatImageView>(R.id.file_img)
                    .setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_item_download_pdf))
            } else if (item.play_code?.contains(".txt") == true) {
                holder.itemView.findViewById<AppCompatImageView>(R.id.file_img)
                    .setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_item_download_txt))
            } else {
                holder.itemView.findViewById<AppCompatImageView>(R.id.file_img)
                    .setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_item_download_ppt))
            }
        }

        // Three row states follow: downloaded rows hide the checkbox and show the done marks,
        // undownloaded rows show the checkbox, and rows with a null or empty play_code hide it and
        // show a tip chosen by file_type.
        if (item.play_code != null && item.play_code!!.isNotEmpty()) {
            // The download state is checked on each bind and saved to is_download.
            if (downloadManager.isDownloaded(item.node_id, item.play_code)) {
                holder.itemView.findViewById<CheckBox>(R.id.checkBox).isVisible = false
                holder.itemView.findViewById<ImageView>(R.id.img_state).isVisible = true
                holder.itemView.findViewById<ImageView>(R.id.img_state).setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_pop_download_sel))
                holder.itemView.findViewById<AppCompatImageView>(R.id.download_state)
                    .setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_download_well))
                item.is_download = true
            } else {
                holder.itemView.findViewById<CheckBox>(R.id.checkBox).isVisible = true
                holder.itemView.findViewById<ImageView>(R.id.img_state).isVisible = false
                holder.itemView.findViewById<AppCompatImageView>(R.id.download_state).setImageDrawable(null)
                item.is_download = false
            }
            holder.itemView.findViewById<AppCompatTextView>(R.id.tip_view).isVisible = false
        } else {
            holder.itemView.findViewById<CheckBox>(R.id.checkBox).isVisible = false
            holder.itemView.findViewById<ImageView>(R.id.img_state).isVisible = true
            holder.itemView.findViewById<ImageView>(R.id.img_state).setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_pop_download_nor))
            holder.itemView.findViewById<AppCompatImageView>(R.id.download_state)
                .setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_download_warn))
            holder.itemView.findViewById<AppCompatTextView>(R.id.tip_view).isVisible = true
            holder.itemView.findViewById<AppCompatTextView>(R.id.tip_view).text = if (item.file_type == 0) "无视频源，暂不支持下载" else "未上传课件，暂不支持下载"
        }

        // Setting isChecked does not fire the click listener, so restoring the model state here
        // changes no selection; the listener attached next is built with this row's view and bean.
        holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked = item.is_select
        holder.itemView.findViewById<CheckBox>(R.id.checkBox).setOnClickListener(DataDownloadCheckListener(holder.itemView, this@DataDownloadAdapter, item))

        holder.itemView.setOnClickListener {
            // Checkbox visibility from the last bind serves as the selectable test: visible means
            // the row has a source and is not yet downloaded.
            if (holder.itemView.findViewById<CheckBox>(R.id.checkBox).isVisible) {
                holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked = !holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked
                item.is_select = holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked
                if (item.is_select) {
                    // Rows with a null play_code are never added; a visible checkbox already
                    // implies a non-empty play_code.
                    if (item.play_code != null) selectedItems.add(item)
                } else selectedItems.remove(item)
                // This compares against the selectable rows only, skipping downloaded or sourceless
                // rows.
                if (selectedItems.size == data.count { isSelectable(it) }) selectAllListener?.invoke(true)
                else selectAllListener?.invoke(false)
            } else {
                // A hidden checkbox means the row is downloaded or has no source. A non-null
                // play_code picks the downloaded message and a null one the no-source message.
                if (item.play_code != null) ToastUtils.showToast(context?.resources?.getString(R.string.downloaded) ?: "")
                else ToastUtils.showToast("暂无下载源")
            }
        }
    }
}
