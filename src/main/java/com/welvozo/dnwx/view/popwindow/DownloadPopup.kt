/*
 * Builds a download chooser for one lesson covering its video sub-items, an optional PPT and a
 * list of extra files, each marked with what DownloadChecker already holds. Everything is decided
 * once in the constructor: the video adapter gets the last downloaded sub-item index, the extras
 * adapter gets the URLs already fetched, and the download button is hidden when nothing is left to
 * fetch. The download button gathers the adapters' and checkbox's state into callback, and show
 * dims the host activity until the window closes.
 */
package com.welvozo.dnwx.view.popwindow

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.utils.ToastUtils
import com.easefun.polyv.livecloudclass.modules.bean.FileBean
import com.example.polyv_sdk.database.DownloadChecker
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.mine.activity.MyDownloadActivity
import com.welvozo.dnwx.ui.study.adapter.PopDownload2Adapter
import com.welvozo.dnwx.ui.study.adapter.PopDownloadAdapter
import com.app.utils.AppUtils

class DownloadPopup(
    val context: Activity,
    val bean: Array<String>,
    val vid: String?,
    private val node_Id: String?,
    private val fileSize: ArrayList<Long>?,
    private val pptUrl: String?, private val otherUrl: List<FileBean>?) {
    private val contentView = LayoutInflater.from(context).inflate(R.layout.pop_download, null, false)
    private val popupWindow : PopupWindow
    private var showing = false

    /**
     * Receives the chosen video index, whether the PPT should be fetched and the extra files
     * picked in the second list.
     */
    var callback: ((selectedSub: Int, downloadPPT: Boolean, otherFiles: MutableList<FileBean>)->Unit) ?= null

    /**
     * A var named callback already produces a JVM setter setCallback taking the same function
     * type, so this builder form needs a different JVM name; it returns this for chaining.
     */
    @JvmName("setCallbackChained")
    fun setCallback(callback: (Int, Boolean, MutableList<FileBean>) -> Unit): DownloadPopup {
        this.callback = callback
        return this
    }

    init {
        setupViews()
        popupWindow = PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
        setupWindow()
    }

    @SuppressLint("SetTextI18n")
    private fun setupViews(){
        // Ends as the last index whose sub-item is downloaded, -1 when none is, or -2 when either
        // id is null; with three items and sub-items 1 and 2 on disk the loop yields 1, since the
        // checker numbers sub-items from 1.
        var selectedSub = -1
        val checker = DownloadChecker.from(context)
        if (node_Id != null && vid != null) {
            for ((i, _) in bean.withIndex()) {
                if (checker.isVideoDownloaded(node_Id, vid, i + 1)) {
                    selectedSub = i
                }
            }
        } else
            // -2: node or video id is missing
            selectedSub = -2

        val videoAdapter = PopDownloadAdapter(context, bean, selectedSub, fileSize)

        // URLs of extra files the checker reports as downloaded, given to the second adapter as
        // its starting state and compared by count below to tell whether every extra file is
        // present.
        val selectedOther = arrayListOf<String>()
        if (!otherUrl.isNullOrEmpty())
            otherUrl.forEach {
                if (checker.isUrlDownloaded(node_Id, it.url))
                    selectedOther.add(it.url)
            }
        val otherAdapter = PopDownload2Adapter(context, otherUrl ?: arrayListOf(), selectedOther)

        contentView.findViewById<AppCompatImageView>(R.id.btn_close).setOnClickListener { dismiss() }
        if (bean.isEmpty()) {
            contentView.findViewById<LinearLayout>(R.id.video_ly).visibility =
                View.GONE
        } else {
            contentView.findViewById<RecyclerView>(R.id.rl_download).apply {
                layoutManager = LinearLayoutManager(contentView.context)
                adapter = videoAdapter
            }
        }

        // Hide the download button once everything is already downloaded
        when {
            // With a downloaded video the button is hidden only when the PPT exists and is
            // downloaded and all extras are too; with no PPT URL the button keeps its layout
            // visibility.
            selectedSub > -1 -> {
                if (!pptUrl.isNullOrEmpty() && checker.isUrlDownloaded(node_Id, pptUrl))
                    if (otherUrl != null && selectedOther.size == otherUrl.size) {
                        contentView.findViewById<View>(R.id.view).visibility = View.GONE
                        contentView.findViewById<AppCompatTextView>(R.id.btn_download).visibility = View.GONE
                    }
            }
            // Without ids, a missing or downloaded PPT plus a complete extras list hides the
            // button; a PPT not yet downloaded leaves it as laid out.
            selectedSub == -2 -> {
                when {
                    pptUrl.isNullOrEmpty() -> {
                        if (otherUrl != null && selectedOther.size == otherUrl.size) {
                            contentView.findViewById<View>(R.id.view).visibility = View.GONE
                            contentView.findViewById<AppCompatTextView>(R.id.btn_download).visibility = View.GONE
                        }
                    }
                    checker.isUrlDownloaded(node_Id, pptUrl) -> {
                        if (otherUrl != null && selectedOther.size == otherUrl.size) {
                            contentView.findViewById<View>(R.id.view).visibility = View.GONE
                            contentView.findViewById<AppCompatTextView>(R.id.btn_download).visibility = View.GONE
                        }
                    }
                }
            }
            else ->{
                // -1 means no video is downloaded yet, so the button is always offered.
                contentView.findViewById<View>(R.id.view).visibility = View.VISIBLE
                contentView.findViewById<AppCompatTextView>(R.id.btn_download).visibility = View.VISIBLE
            }
        }

        if (pptUrl.isNullOrEmpty())
            contentView.findViewById<LinearLayout>(R.id.ppt_ly).visibility =
                View.GONE
        else {
            // A downloaded PPT shows the downloaded label and is locked checked; the click handler
            // reads a disabled box as not requested.
            if (checker.isUrlDownloaded(node_Id, pptUrl)) {
                contentView.findViewById<AppCompatTextView>(R.id.tv_download).visibility = View.VISIBLE
                contentView.findViewById<CheckBox>(R.id.ppt_checkBox).isChecked = true
                contentView.findViewById<CheckBox>(R.id.ppt_checkBox).isEnabled = false
            } else {
                contentView.findViewById<AppCompatTextView>(R.id.tv_download).visibility = View.GONE
                contentView.findViewById<CheckBox>(R.id.ppt_checkBox).isEnabled = true
            }
        }
        if (otherUrl.isNullOrEmpty())
            contentView.findViewById<LinearLayout>(R.id.other_ly).visibility =
                View.GONE
        else {
            contentView.findViewById<RecyclerView>(R.id.rl_other).apply {
                layoutManager = LinearLayoutManager(contentView.context)
                adapter = otherAdapter
            }
        }

        contentView.findViewById<AppCompatTextView>(R.id.btn_see_download).setOnClickListener {
            MyDownloadActivity.start(contentView.context)
            dismiss()
        }

        contentView.findViewById<AppCompatTextView>(R.id.btn_download).setOnClickListener {
            // The toast and early return happen only when the video list reports -1, the PPT box
            // is locked or unchecked and no extra file is selected; any one live choice passes.
            if (videoAdapter.selectedPosition == -1)
                if (!contentView.findViewById<CheckBox>(R.id.ppt_checkBox).isEnabled || !contentView.findViewById<CheckBox>(
                        R.id.ppt_checkBox
                    ).isChecked)
                    if (otherAdapter.selectedFiles.isEmpty()) {
                        ToastUtils.showToast("请选择下载选项")
                        return@setOnClickListener
                    }
            // The PPT flag needs the box enabled and checked, so an already-downloaded PPT is
            // never requested again.
            callback?.invoke(videoAdapter.selectedPosition, contentView.findViewById<CheckBox>(R.id.ppt_checkBox).isEnabled && contentView.findViewById<CheckBox>(
                R.id.ppt_checkBox
            ).isChecked, otherAdapter.selectedFiles)
            dismiss()
        }
        // The label shows element 1 of getStorageSpace as the total and element 0 as the free
        // space, calling it once for each.
        contentView.findViewById<AppCompatTextView>(R.id.tv_storage).text = "总空间${AppUtils.getStorageSpace()[1]},剩余${AppUtils.getStorageSpace()[0]}"

    }

    private fun setupWindow(){
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.animationStyle = R.style.pop_translate
    }

    private fun dismiss(){
        popupWindow.dismiss()
        showing = false
    }

    fun show(parent: View, gravity: Int) {
        // The popup sits at the given gravity with no offset; the activity window behind it is
        // dimmed to 0.7 alpha, and the dismiss listener restores full alpha and clears the dim
        // flag.
        popupWindow.showAtLocation(parent, gravity, 0, 0)
        showing = true
        popupWindow.setOnDismissListener {
            val params = context.window.attributes
            params.alpha = 1f
            context.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            context.window.attributes = params
        }
        val lp = context.window.attributes
        lp.alpha = 0.7f
        context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        context.window.attributes = lp
    }

    companion object {

        fun create(context: Activity, bean: Array<String>, vid: String?, node_Id: String?, fileSize: ArrayList<Long>?, pptUrl: String?, otherUrl: List<FileBean>?): DownloadPopup =
            DownloadPopup(context, bean, vid, node_Id, fileSize, pptUrl, otherUrl)
    }

}
