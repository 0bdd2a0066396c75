/*
 * Lists download choices in a popup, each row showing a name with an optional size, a checkbox and
 * a downloaded marker. Modes -1 and -2 let the user pick one row, kept in selectedPosition and
 * shared with DownloadItemClickListener. Any other mode is the index of the already-downloaded
 * row, which is shown checked and marked, with every checkbox disabled. Each selection change
 * calls notifyDataSetChanged, so all rows re-bind from selectedPosition.
 */
package com.welvozo.dnwx.ui.study.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R

class PopDownloadAdapter(val context: Context, val data: Array<String>, private val mode: Int, private val fileSizes: ArrayList<Long>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index of the chosen row, or -1 for none; both this adapter and DownloadItemClickListener
     * write it.
     */
    var selectedPosition = -1
    private var hasChecked = false

    override fun getItemCount(): Int {
        return data.size//显示下载的内容
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder.itemView) {
            val name = data[position]
            // When fileSizes is present, the entry at the same index is formatted and appended in
            // full-width parentheses. When it is null, only the name is shown. fileSizes is read
            // by position, so it needs at least data.size entries.
            findViewById<AppCompatTextView>(R.id.tv_name).text = "$name${fileSizes?.let { Formatter.formatFileSize(context, it[position]) }?.let { "（$it）" } ?: ""}"
            //-1、-2 为可选择模式
            if (mode == -1) {
                findViewById<CheckBox>(R.id.checkBox).isChecked =
                    selectedPosition == position
                findViewById<AppCompatTextView>(R.id.tv_download).visibility = View.GONE
            } else if (mode == -2) {
                findViewById<CheckBox>(R.id.checkBox).isChecked =
                    selectedPosition == position
                findViewById<AppCompatTextView>(R.id.tv_download).visibility = View.GONE
            } else {
                //其他情况 mode 为已下载项的位置
                if (mode == position) {
                    findViewById<AppCompatTextView>(R.id.tv_download).visibility = View.VISIBLE
                    findViewById<CheckBox>(R.id.checkBox).isChecked = true
                    hasChecked = true
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_download).visibility = View.GONE
                    findViewById<CheckBox>(R.id.checkBox).isChecked = false
                }
            }
            // A disabled checkbox gets no clicks, so the listener below changes the selection only
            // in modes -1 and -2.
            findViewById<CheckBox>(R.id.checkBox).isEnabled = mode == -1 || mode == -2
            findViewById<CheckBox>(R.id.checkBox).setOnClickListener {
                // A tap on the box itself always selects its row and never clears it, unlike a tap
                // elsewhere on the row.
                selectedPosition = position
                notifyDataSetChanged()
            }
            setOnClickListener(DownloadItemClickListener(this,this@PopDownloadAdapter,name,position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.item_pop_download, parent, false)
        return ViewHolder(inflate)

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    internal fun getMode():Int{
        return mode
    }

}
