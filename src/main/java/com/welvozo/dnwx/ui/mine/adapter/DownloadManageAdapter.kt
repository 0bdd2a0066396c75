/*
 * Adapter for a download-manager list that shows two kinds of rows: video downloads driven by the
 * Polyv downloader and document downloads driven by an Aria task receiver. getItemViewType passes
 * each record's fileType through, and onCreateViewHolder turns 0 into a video row and any other
 * value into a document row. Each row's state lives in the text of tv_network_speed, which click
 * handlers and resetItemViews later read back to decide what to do. Progress callbacks and
 * updateProgress write into the shared data records, persist them through DownloadChecker, and on
 * completion remove the record and fire downloadComplete. Every video bind records its downloader,
 * so releaseDownloaders must be called to detach the listeners.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.format.Formatter
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.arialyy.aria.core.download.DownloadEntity
import com.arialyy.aria.core.download.DownloadReceiver
import com.welletec.baselibs.BaseApplication
import com.easefun.polyvsdk.PolyvDownloader
import com.easefun.polyvsdk.PolyvDownloaderErrorReason
import com.easefun.polyvsdk.PolyvDownloaderManager
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener2
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener2
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderWaitingListener
import com.example.polyv_sdk.bean.PolyvDownloadInfo
import com.example.polyv_sdk.database.DownloadChecker
import com.example.polyv_sdk.util.ErrorMessageUtils
import com.welvozo.dnwx.R
import com.app.utils.TimeUtils

import java.util.ArrayList
import java.util.LinkedList

class DownloadManageAdapter(
    val context: Context?,
    val data: ArrayList<PolyvDownloadInfo>,
    rl_download: RecyclerView,
    private val downloadReceiver: DownloadReceiver?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Held only so resetItemViews can walk the row views that are currently attached.
     */
    private val recyclerView = rl_download
    /**
     * Persistence helper for the download records; every path that changes percent or total, or
     * deletes a record, writes through it.
     */
    private var downloadManager: DownloadChecker? = DownloadChecker.getInstance(context)
    /**
     * The status strings are compared by value in the click handler and in resetItemViews, so
     * changing one text changes how those checks classify a row.
     */
    private val successText: String = "已下载"
    private val downloadingText: String = "正在下载"
    private val pausedText: String = "暂停下载"
    private val waitingText: String = "等待下载..."
    private val failedText: String = "下载失败"
    /**
     * Latest Aria speed text, set in updateProgress and shared by every document row in the
     * downloading state, not kept per task.
     */
    private var speedText: String = "0.00B/S"

    /**
     * Grows by one entry on every video bind, so the same downloader can appear more than once;
     * releaseDownloaders detaches and clears them all.
     */
    private val downloaders = ArrayList<PolyvDownloader>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the record's fileType, so only 0 gets the video layout and every other value
        // gets the document layout.
        return if (viewType == 0) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_download_manage, parent, false)
            ViewHolderVideo(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_download_ppt, parent, false)
            ViewHolderPPT(view)
        }
    }

    class ViewHolderVideo(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ViewHolderPPT(itemView: View) : RecyclerView.ViewHolder(itemView)

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        /**
         * Progress is a whole percentage with integer division, e.g. percent 512 of total 2048
         * gives 25; a total of 0 gives 0 instead of dividing.
         */
        val polyvDownloadInfo = data[position]
        val vid = polyvDownloadInfo.vid
        val bitrate  = polyvDownloadInfo.bitrate
        val percent = polyvDownloadInfo.percent
        val total = polyvDownloadInfo.total
        val title = polyvDownloadInfo.title
        val filesize = polyvDownloadInfo.filesize
        val fileType = polyvDownloadInfo.fileType
        val duration = polyvDownloadInfo.duration
        val progress = if (total != 0L) {
            (percent * 100 / total).toInt()
        } else {
            0
        }
        if (viewHolder is ViewHolderVideo) {
            // The downloader is looked up by vid, bitrate and fileType, so a row and its click
            // handler reach the same downloader through the same key.
            val downloader = PolyvDownloaderManager.getPolyvDownloader(vid, bitrate, fileType)
            downloaders.add(downloader)
            // The video row has four exclusive looks: finished (progress 100), actively
            // downloading, queued, and otherwise paused. Each branch sets every toggled view's
            // visibility, because the holder may be recycled from a row in another state.
            if (progress == 100) {
                viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star)
                    .setImageResource(R.drawable.ic_item_download_success)    // 已完成
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).text = successText
                viewHolder.itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).visibility = View.GONE
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_file_size).visibility = View.GONE
                // Bitrate 1 and 2 get their own label and colour, and any other value, including
                // 0, falls to the third label.
                when (bitrate) {
                    1 -> {
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_definition).text = "流畅"
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_definition)
                            .setTextColor(ContextCompat.getColor(viewHolder.itemView.context,R.color.color_green))

                    }
                    2 -> {
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_definition).text = "高清"
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_definition)
                            .setTextColor(ContextCompat.getColor(viewHolder.itemView.context,R.color.color_theme))

                    }
                    else -> {
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_definition).text = "超清"
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_definition)
                            .setTextColor(ContextCompat.getColor(viewHolder.itemView.context,R.color.color_blue))

                    }
                }
                // The stored duration is parsed as a float and scaled by 1000 before formatting,
                // e.g. 90.5 becomes 90500.
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_video_time).text =
                    TimeUtils.formatDurationClock((duration.toFloat() * 1000).toLong())
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_video_size).text =
                    Formatter.formatFileSize(viewHolder.itemView.context, filesize)
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_definition).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_video_time).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_video_size).visibility = View.VISIBLE
            } else if (downloader.isDownloading) {
                viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star)
                    .setImageResource(R.drawable.ic_item_download_stop)    // 暂停
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).text = "0.00B/S"
                viewHolder.itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_file_size).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_definition).visibility = View.GONE
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_video_time).visibility = View.GONE
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_video_size).visibility = View.GONE
            } else if (PolyvDownloaderManager.isWaitingDownload(
                    vid,
                    bitrate, fileType)
            ) {
                viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star)
                    .setImageResource(R.drawable.ic_item_download_await)    // 等待
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).text = waitingText
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_file_size).text =
                    Formatter.formatFileSize(viewHolder.itemView.context, progress * filesize / 100)
                viewHolder.itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_file_size).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_definition).visibility = View.GONE
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_video_time).visibility = View.GONE
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_video_size).visibility = View.GONE
            } else {    // paused
                viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star)
                    .setImageResource(R.drawable.ic_item_download_nor)    // 开始
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).text = pausedText
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_file_size).text =
                    Formatter.formatFileSize(viewHolder.itemView.context, progress * filesize / 100)
                viewHolder.itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_file_size).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_definition).visibility = View.GONE
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_video_time).visibility = View.GONE
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_video_size).visibility = View.GONE
            }
            // Unfinished rows append the quality label in angle brackets to the title, and only
            // the label itself is coloured.
            if (progress == 100) {
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_title).text = title
            } else {
                val titleText =
                    title + "\t<" + (if (bitrate == 1) "流畅" else if (bitrate == 2) "高清" else "超清") + ">"
                // The label is always two characters, so the span from length-3 to length-1 covers
                // exactly the label and not the closing bracket; e.g. a 5-character title gives a
                // 10-character string with the span at 7..9.
                val titleSpan = SpannableString(titleText)
                titleSpan.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            BaseApplication.getAppContext(), if (bitrate == 1) {
                                R.color.color_green
                            } else if (bitrate == 2) {
                                R.color.color_theme
                            } else {
                                R.color.color_blue
                            }))
                    , titleText.length - 3, titleText.length - 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_title).text = titleSpan
            }
            // refreshSizeText overwrites whatever size text a branch above set, so the visible
            // text is always done/total computed from the stored record.
            viewHolder.itemView.findViewById<ProgressBar>(R.id.progressBar).progress = progress
            refreshSizeText(polyvDownloadInfo,
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_file_size)
            )

            // Listeners replace any earlier ones on the same downloader, so the most recent bind
            // of that key receives the callbacks.
            bindDownloaderListeners(viewHolder, downloader, polyvDownloadInfo, position)

            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star)
                .setOnClickListener(View.OnClickListener {
                    // A hidden progress bar marks a finished row, so taps on the star do nothing
                    // there.
                    if (viewHolder.itemView.findViewById<ProgressBar>(R.id.progressBar).visibility
                        != View.VISIBLE
                    ) return@OnClickListener
                    // The downloader is fetched again at tap time rather than captured at bind
                    // time, so the call reaches whatever instance the manager holds now.
                    val downloader = PolyvDownloaderManager.getPolyvDownloader(
                        polyvDownloadInfo.vid,
                        polyvDownloadInfo.bitrate, polyvDownloadInfo.fileType
                    )
                    // 通过TextView文本信息区分当前的状态
                    if (viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).text == pausedText) {
                        // Only the paused text starts the download; any other text, such as a
                        // speed or the waiting text, is treated as active, so the tap stops it and
                        // writes pausedText itself, which lets the next tap start it again.
                        viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star)
                            .setImageResource(R.drawable.ic_item_download_stop)
                        downloader.start(viewHolder.itemView.context)
                    } else {
                        viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star)
                            .setImageResource(R.drawable.ic_item_download_nor)
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed)
                            .setText(pausedText)
                        downloader.stop()
                    }
                })
            // Deleting is left to the owner through onDeleteListener; the row is not removed here,
            // which removeItem does.
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.btn_delete)
                .setOnClickListener { onDeleteListener?.invoke(polyvDownloadInfo) }
        }else if (viewHolder is ViewHolderPPT){
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_title).text = title
            // Without a receiver a document row shows only its title and keeps the delete button;
            // no state, icon or star handler is bound.
            if (null!=downloadReceiver){
                // Extensions are matched as substrings of vid in this order, so ".docx" is already
                // caught by ".doc" and ".xlsx" by ".xls". A vid with none of these leaves the icon
                // as it was from the layout or an earlier bind.
                when {
                    ((vid?.contains(".doc") == true)||(vid?.contains(".docx") == true)) -> {
                        viewHolder.itemView.findViewById<AppCompatImageView>(R.id.img_file_type)
                            .setImageDrawable(ContextCompat.getDrawable(viewHolder.itemView.context,R.drawable.ic_item_download_word))
                    }
                    ((vid?.contains(".xls") == true)||(vid?.contains(".xlsx") == true)) -> {
                        viewHolder.itemView.findViewById<AppCompatImageView>(R.id.img_file_type)
                            .setImageDrawable(ContextCompat.getDrawable(viewHolder.itemView.context,R.drawable.ic_item_download_xls))
                    }
                    ((vid?.contains(".ppt") == true)||(vid?.contains(".pptx") == true)) -> {
                        viewHolder.itemView.findViewById<AppCompatImageView>(R.id.img_file_type)
                            .setImageDrawable(ContextCompat.getDrawable(viewHolder.itemView.context,R.drawable.ic_item_download_ppt))
                    }
                    vid?.contains(".pdf") == true -> {
                        viewHolder.itemView.findViewById<AppCompatImageView>(R.id.img_file_type)
                            .setImageDrawable(ContextCompat.getDrawable(viewHolder.itemView.context,R.drawable.ic_item_download_pdf))
                    }
                    (vid?.contains(".txt") == true)  -> {
                        viewHolder.itemView.findViewById<AppCompatImageView>(R.id.img_file_type)
                            .setImageDrawable(ContextCompat.getDrawable(viewHolder.itemView.context,R.drawable.ic_item_download_txt))
                    }
                }
                // The task is loaded by the record's taskId, and its entity's state picks one of
                // five branches; any other state value changes nothing in the row.
                val task = downloadReceiver.load(polyvDownloadInfo.taskId)
                val temTask = task.entity
                when(temTask.state){
                    0-> {  // 失败
                        viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star)
                            .setImageResource(R.drawable.ic_item_download_nor)
                        viewHolder.itemView.findViewById<ProgressBar>(R.id.progressBar).progress=progress
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).text = failedText
                        // Failed, stopped and downloading rows show raw downloaded/total bytes
                        // from the record, unlike video rows, which go through the rounded
                        // percentage.
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_file_size).text=Formatter.formatFileSize(viewHolder.itemView.context,polyvDownloadInfo.percent)+"/"+Formatter.formatFileSize(viewHolder.itemView.context,polyvDownloadInfo.total)
                        viewHolder.itemView.findViewById<ProgressBar>(R.id.progressBar).visibility=View.VISIBLE
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).visibility=View.VISIBLE
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_file_size).visibility=View.VISIBLE
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_video_size).visibility = View.GONE
                        // Each state binds its own star action: failed and stopped rows resume,
                        // and waiting and downloading rows stop. The row does not switch to its
                        // new state's handler until it is bound again.
                        viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star).setOnClickListener {
                            downloadReceiver.load(polyvDownloadInfo.taskId).resume()
                            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star)
                                .setImageResource(R.drawable.ic_item_download_stop)
                            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).text = "0.00B/S"
                        }

                    }
                    1->{  // 下载完成

                        viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star)
                            .setImageResource(R.drawable.ic_item_download_success)
                        // A finished task hides the progress bar, which also makes the row
                        // clickable through the item click listener below.
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_video_size).text=Formatter.formatFileSize(viewHolder.itemView.context,total)
                        viewHolder.itemView.findViewById<ProgressBar>(R.id.progressBar).visibility=View.GONE
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_file_size).visibility=View.GONE
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).visibility=View.GONE
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_video_size).visibility=View.VISIBLE
                        // The task has finished but the stored record is not yet at 100, so the
                        // record is set to the task's fileSize on all three size fields and
                        // persisted, which makes a later bind see progress 100.
                        if (progress!=100){
                            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star)
                                .setImageResource(R.drawable.ic_item_download_nor)
                            polyvDownloadInfo.percent=temTask.fileSize
                            polyvDownloadInfo.total=temTask.fileSize
                            polyvDownloadInfo.filesize=temTask.fileSize
                            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_video_size).text=Formatter.formatFileSize(viewHolder.itemView.context,total)
                            downloadManager?.updateInfo(
                                polyvDownloadInfo,
                                temTask.fileSize,
                                temTask.fileSize)
                            // In this case the star acts as confirmation: tapping it drops the
                            // record from the list and hands it to downloadComplete.
                            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star).setOnClickListener {
                                data.remove(polyvDownloadInfo)
                                notifyDataSetChanged()
                                downloadComplete?.invoke(polyvDownloadInfo)
                            }
                        }

                    }
                    2->{ // 停止
                        viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star)
                            .setImageResource(R.drawable.ic_item_download_nor)
                        viewHolder.itemView.findViewById<ProgressBar>(R.id.progressBar).progress=progress
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).text = pausedText
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_file_size).text=Formatter.formatFileSize(viewHolder.itemView.context,polyvDownloadInfo.percent)+"/"+Formatter.formatFileSize(viewHolder.itemView.context,polyvDownloadInfo.total)
                        viewHolder.itemView.findViewById<ProgressBar>(R.id.progressBar).visibility=View.VISIBLE
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).visibility=View.VISIBLE
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_file_size).visibility=View.VISIBLE
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_video_size).visibility = View.GONE
                        viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star).setOnClickListener {
                            downloadReceiver.load(polyvDownloadInfo.taskId).resume()
                            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star)
                                .setImageResource(R.drawable.ic_item_download_stop)
                            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).text = "0.00B/S"
                        }

                    }
                    3->{  // 等待
                        viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star)
                            .setImageResource(R.drawable.ic_item_download_await)
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).text = waitingText // 复用这个地方 显示等待
                        // The waiting state shows a single byte figure estimated from the
                        // percentage, not the done/total pair used by the other states.
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_file_size).text=Formatter.formatFileSize(viewHolder.itemView.context,progress*filesize/100)
                        viewHolder.itemView.findViewById<ProgressBar>(R.id.progressBar).progress=progress
                        viewHolder.itemView.findViewById<ProgressBar>(R.id.progressBar).visibility=View.VISIBLE
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).visibility=View.VISIBLE
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_file_size).visibility=View.VISIBLE
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_video_size).visibility = View.GONE
                        viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star).setOnClickListener {
                            downloadReceiver.load(polyvDownloadInfo.taskId).stop()
                            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star)
                                .setImageResource(R.drawable.ic_item_download_nor)
                            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).text = pausedText
                        }
                    }
                    4->{  // 下载中
                        viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star)
                            .setImageResource(R.drawable.ic_item_download_stop)
                        viewHolder.itemView.findViewById<ProgressBar>(R.id.progressBar).progress=progress
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).text = speedText
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_file_size).text=Formatter.formatFileSize(viewHolder.itemView.context,polyvDownloadInfo.percent)+"/"+Formatter.formatFileSize(viewHolder.itemView.context,polyvDownloadInfo.total)
                        viewHolder.itemView.findViewById<ProgressBar>(R.id.progressBar).visibility=View.VISIBLE
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).visibility=View.VISIBLE
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_file_size).visibility=View.VISIBLE
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_video_size).visibility = View.GONE
                        viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star).setOnClickListener {
                            downloadReceiver.load(polyvDownloadInfo.taskId).stop()
                            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star)
                                .setImageResource(R.drawable.ic_item_download_nor)
                            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).text = pausedText
                        }
                    }
                }
            }
            // Delete is bound for every document row whatever its state, including when no
            // receiver was given.
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.btn_delete)
                .setOnClickListener { onDeleteListener?.invoke(polyvDownloadInfo) }

        }
        // 进度条隐藏（已下载完成）时才响应条目点击
        viewHolder.itemView.setOnClickListener(View.OnClickListener {
            // position is the value captured at bind time, so the listener reports that index even
            // if the list shifts before a rebind.
            if (viewHolder.itemView.findViewById<ProgressBar>(R.id.progressBar).visibility != View.GONE) return@OnClickListener
            if (null != onItemClickListener) {
                onItemClickListener?.invoke(position, polyvDownloadInfo)
            }
        })
    }

    /**
     * The count always mirrors data, so every add or remove on it must be followed by a notify
     * call, as the code here does.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        // The record's fileType is passed straight through as the view type, and
        // onCreateViewHolder only distinguishes 0 from the rest.
        val polyvDownloadInfo = data[position]
        return polyvDownloadInfo.fileType
    }

    /**
     * Stops both download engines, then relabels the visible rows as paused without rebinding
     * them.
     */
    fun stopAll() {
        PolyvDownloaderManager.stopAll()
        downloadReceiver?.stopAllTask()
        resetItemViews(true)
    }

    /**
     * Collects the manager keys of video records whose stored progress is exactly 100, e.g.
     * percent 2048 of total 2048. Document records and unfinished videos are skipped, and the list
     * is passed to startUnfinished.
     */
    fun resumeAll() {
        // 只开始暂停或未下载完的课
        val remainingDownloadlist =
            java.util.ArrayList<String>()
        // Reads all stored records from the checker, not the adapter's list, and falls back to an
        // empty list when the checker is null.
        val downloadingQueue =
            downloadManager?.allInfos  ?: LinkedList()
        val downloadingSize = downloadingQueue.size
        for (i in 0 until downloadingSize) {
            val polyvDownloadInfo = downloadingQueue[i]
            if (polyvDownloadInfo.fileType == 0){
                val percent = polyvDownloadInfo.percent
                val total = polyvDownloadInfo.total
                val progress = if (total != 0L) {
                    (percent * 100 / total).toInt()
                } else {
                    0
                }
                if (progress == 100) {
                    remainingDownloadlist.add(
                        PolyvDownloaderManager.getKey(
                            polyvDownloadInfo.vid,
                            polyvDownloadInfo.bitrate,
                            polyvDownloadInfo.fileType
                        )
                    )
                }
            }
        }
        PolyvDownloaderManager.startUnfinished(remainingDownloadlist,context)
        // After both engines are told to resume, visible rows not already finished or marked
        // downloading are relabelled as waiting.
        downloadReceiver?.resumeAllTask()
        resetItemViews(false);
    }

    /**
     * Each record is torn down with its own engine: a video clears its downloader from the manager
     * and deletes it, and a document cancels its Aria task. The stored record is deleted too, and
     * the list is cleared only after the loop so the indices stay valid.
     */
    fun deleteAll() {
        for (i in data.indices) {
            val polyvDownloadInfo = data[i]
            if (polyvDownloadInfo.fileType == 0) {
                val downloader = PolyvDownloaderManager.clearPolyvDownload(
                    polyvDownloadInfo.vid,
                    polyvDownloadInfo.bitrate,
                    polyvDownloadInfo.fileType
                )
                downloader.delete()
            }else{
                downloadReceiver?.load(polyvDownloadInfo.taskId)?.cancel(true)
            }
            downloadManager?.deleteInfo(polyvDownloadInfo)
        }
        data.clear()
        notifyDataSetChanged()
    }

    /**
     * The record is removed from the list before its download is torn down; the removal uses
     * equals, so it acts on the first matching record.
     */
    fun removeItem(downloadInfo: PolyvDownloadInfo) {
        data.remove(downloadInfo)
        if (downloadInfo.fileType == 0){
            val downloader = PolyvDownloaderManager.clearPolyvDownload(
                downloadInfo.vid,
                downloadInfo.bitrate,
                downloadInfo.fileType
            )
            downloader.delete()
        }else{
            downloadReceiver?.load(downloadInfo.taskId)?.cancel(true)
        }
        downloadManager?.deleteInfo(downloadInfo)
        notifyDataSetChanged()
    }

    /**
     * 清除所有下载器的监听并清空下载器列表
     */
    fun releaseDownloaders() {
        // Clears the speed, progress, start and waiting listeners on every downloader recorded by
        // onBindViewHolder, then forgets them, so later engine callbacks no longer reach these
        // holders.
        for (i in downloaders.indices) {
            val downloader = downloaders[i]
            downloader.setPolyvDownloadSpeedListener(null)
            downloader.setPolyvDownloadProressListener2(null)
            downloader.setPolyvDownloadStartListener2(null)
            downloader.setPolyvDownloadWaitingListener(null)
        }
        downloaders.clear()
    }

    private fun bindDownloaderListeners(
        viewHolder: ViewHolderVideo,
        downloader: PolyvDownloader,
        downloadInfo: PolyvDownloadInfo,
        position: Int,
    ) {
        // Listeners are attached only when the holder's layout position equals the bound position;
        // otherwise the downloader keeps whatever listeners it already had.
        if (viewHolder.layoutPosition == position) {
            downloader.setPolyvDownloadSpeedListener(DownloadSpeedListener(viewHolder, downloader))
            downloader.setPolyvDownloadProressListener2(
                DownloadProgressListener(
                    viewHolder,
                    downloadInfo,
                    position
                )
            )
            downloader.setPolyvDownloadStartListener2(DownloadStartListener(viewHolder))
            downloader.setPolyvDownloadWaitingListener(DownloadWaitingListener(viewHolder))
        }
    }

    /**
     * Writes done/total where done comes from the whole percentage, so it rounds down, e.g.
     * percent 333 of total 1000 with filesize 1000 gives progress 33 and shows 330 bytes over 1000
     * bytes.
     */
    private fun refreshSizeText(
        info: PolyvDownloadInfo,
        textView: TextView,
    ) {
        val percent = info.percent
        val total = info.total
        val progress = if (total != 0L) {
            (percent * 100 / total).toInt()
        } else {
            0
        }
        textView.text = (Formatter.formatFileSize(context, progress * info.filesize / 100)
                + "/" + Formatter.formatFileSize(context, info.filesize))
    }

    /**
     * Holds the downloader so each speed report can check it is still running.
     */
    private class DownloadSpeedListener(
        val viewHolder: ViewHolderVideo,
        private val downloader: PolyvDownloader,
    ) : IPolyvDownloaderSpeedListener {

        override fun onSpeed(speed: Int) {
            // A speed report that arrives after the download stopped is dropped, so it cannot
            // overwrite the paused text the star handler wrote.
            if (downloader.isDownloading) {
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed)
                    .text = (Formatter.formatShortFileSize(
                    BaseApplication.getAppContext(), speed.toLong()
                ) + "/S")
            }
        }
    }

    /**
     * Inner class so it can reach the checker, the shared list, refreshSizeText and the adapter
     * context for dialogs.
     */
    private inner class DownloadProgressListener(
        val viewHolder: ViewHolderVideo,
        private val downloadInfo: PolyvDownloadInfo,
        private val position: Int,
    ) : IPolyvDownloaderProgressListener2 {
        /**
         * Remembers the last reported total so onDownloadSuccess can mark the record complete with
         * matching percent and total.
         */
        private var lastTotal: Long = 0

        override fun onDownload(current: Long, total: Long) {
            // The record and its stored copy are updated on every callback, even when the holder
            // now shows another row, so the data stays current after scrolling.
            lastTotal = total
            downloadInfo.percent = current
            downloadInfo.total = total
            downloadManager?.updateInfo(
                downloadInfo,
                current,
                total
            )
            val progress = (current * 100 / total).toInt()
            // The view is only touched when the holder still sits at the position it was bound
            // for, which keeps a recycled holder from showing this download's progress.
            if (viewHolder.layoutPosition == position) {
                viewHolder.itemView.findViewById<ProgressBar>(R.id.progressBar)
                    .setProgress(progress)
                refreshSizeText(downloadInfo,
                    viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_file_size)
                )
            }
        }

        /**
         * A failure resets the star to its start icon and shows a modal dialog built from the
         * 1-based row number, the library's error text for this type and file type, and the error
         * code.
         */
        override fun onDownloadFail(errorReason: PolyvDownloaderErrorReason) {
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star)
                .setImageResource(R.drawable.ic_item_download_nor)
            refreshSizeText(downloadInfo,
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_file_size)
            )
            var errMsg = "第" + (position + 1) + "个任务"
            errMsg += ErrorMessageUtils.getDownloaderErrorMessage(
                errorReason.type, downloadInfo.fileType)
            errMsg += ("(error code " + errorReason.type.code + ")")
            val builder:AlertDialog.Builder = AlertDialog.Builder(context)
            builder.setTitle("错误")
            builder.setMessage(errMsg)
            builder.setPositiveButton(
                "确定"
            ) { dialog, which -> dialog.dismiss() }
            builder.show()
        }

        override fun onDownloadSuccess(bitrate: Int) {
            // Setting 1 instead of 0 makes percent equal total with a non-zero total, so later
            // progress computes as 1*100/1 = 100 rather than falling to the zero-total 0.
            if (lastTotal == 0L) {
                lastTotal = 1
            } // 防止total和percent都为0
            downloadInfo.percent = lastTotal
            downloadInfo.total = lastTotal
            downloadManager?.updateInfo(
                downloadInfo,
                lastTotal, lastTotal
            )
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).text =
                successText
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star)
                .setImageResource(R.drawable.ic_item_download_success)
            viewHolder.itemView.findViewById<ProgressBar>(R.id.progressBar)
                .setVisibility(View.GONE)
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed)
                .setVisibility(View.GONE)
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_file_size)
                .setVisibility(View.GONE)
            // The finished record leaves this list and is handed to downloadComplete; the views
            // set just above only show until the full refresh rebinds.
            data.remove(downloadInfo)
            notifyDataSetChanged()
            downloadComplete?.invoke(downloadInfo)
        }
    }

    /**
     * A nested, not inner, class, since it only swaps the star icon when the download starts.
     */
    private class DownloadStartListener(val viewHolder: ViewHolderVideo) :
        IPolyvDownloaderStartListener2 {
        override fun onStart() {
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star)
                .setImageResource(R.drawable.ic_item_download_stop)
        }
    }

    /**
     * Inner so it can use the adapter's waitingText, which the star click handler later reads back
     * as an active state.
     */
    private inner class DownloadWaitingListener(val viewHolder: ViewHolderVideo) :
        IPolyvDownloaderWaitingListener {
        override fun onEnterWaiting() {
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.download_star)
                .setImageResource(R.drawable.ic_item_download_await)
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_network_speed).text =
                waitingText
        }
    }

    private fun resetItemViews(pause: Boolean) {
        // Only the child views currently attached are visited; rows off screen get their text from
        // onBindViewHolder when they next appear.
        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {
            val textView = recyclerView.getChildAt(i).findViewById<View>(R.id.tv_network_speed) as TextView
            val imageView = recyclerView.getChildAt(i).findViewById<View>(R.id.download_star) as ImageView
            // Finished rows keep their success label whether pausing or resuming.
            if (textView.text == successText) {
                continue
            }
            if (pause) {
                textView.text = pausedText
                textView.isSelected = true
                imageView.setImageResource(R.drawable.ic_item_download_nor)
            } else if (textView.text != downloadingText) {
                textView.text = waitingText
                textView.isSelected = true
                imageView.setImageResource(R.drawable.ic_item_download_await)
            }
        }
    }

    /**
     * Called with the bind-time position and the record, only for rows whose progress bar is
     * hidden.
     */
    var onItemClickListener: ((Int, PolyvDownloadInfo) -> Unit)? = null

    /**
     * The adapter does not remove the row itself; the owner is expected to call removeItem or
     * otherwise update the list.
     */
    var onDeleteListener: ((PolyvDownloadInfo) -> Unit)? = null

    /**
     * 下载完成
     */
    var downloadComplete: ((PolyvDownloadInfo) -> Unit)? = null

    /**
     * Matches an Aria entity to a record by comparing entity.key with vid, which document rows use
     * as their task key. Only the first match is updated before the loop breaks.
     */
    fun updateProgress(entity: DownloadEntity) {
        for (i in 0 until data.size) {
            if (entity.key == data[i].vid) {
                data[i].percent = entity.currentProgress
                data[i].total = entity.fileSize
                data[i].filesize = entity.fileSize
                // A null converted speed keeps the previous speedText, which is shared by all
                // downloading document rows.
                if (entity.convertSpeed != null) {
                    speedText = entity.convertSpeed
                }
                downloadManager?.updateInfo(
                    data[i],
                    entity.currentProgress, entity.fileSize
                )
                when (entity.state) {
                    // Completion removes the record by value and refreshes the whole list, then
                    // hands the record to downloadComplete.
                    1 -> {  // 下载完成
                        val downloadInfo = data[i]
                        data.remove(data[i]);
                        notifyDataSetChanged()
                        downloadComplete?.invoke(downloadInfo)
                    }
                    else -> {
                        // The record is passed as a payload, but there is no payload-aware
                        // onBindViewHolder, so the row is bound in full and rereads the task
                        // state.
                        notifyItemChanged(i,data[i])
                    }
                }
                break
            }
        }
    }


}
