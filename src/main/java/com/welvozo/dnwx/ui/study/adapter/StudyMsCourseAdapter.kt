/*
 * Binds scheduled ChapterList sessions into a RecyclerView, showing the date, weekday and time
 * slot, the chapter and section names, whether the session has started, and a courseware download
 * button. The button's icon, label and colour come from DownloadChecker checks on the chapter's
 * main download URL and on every other_data file. The combined result is stored in
 * model.is_download. A partial rebind whose first payload equals refreshKey reruns only the
 * download check. A full bind redraws everything and sets the click handler, which passes the
 * position and model to the listener.
 */
package com.welvozo.dnwx.ui.study.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.easefun.polyv.livecloudclass.modules.bean.ChapterList
import com.example.polyv_sdk.database.DownloadChecker
import com.welvozo.dnwx.R
import com.app.utils.TimeUtils

class StudyMsCourseAdapter(val context: Context?, private val chapterList: List<ChapterList>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Receives the bound position and model when the download button is tapped. Unlike a
     * three-argument listener, no action code is passed.
     */
    private var onItemClickListener: ((Int, ChapterList) -> Unit)? = null

    private val downloadChecker = DownloadChecker.getInstance(context)

    /**
     * Scratch flags shared by all rows and overwritten on each bind. The per-row answer lives in
     * model.is_download.
     */
    private var downloadable = true
    private var otherFilesDownloadable = true

    /**
     * Must equal the payload handed to notifyItemChanged for the download-only refresh to run.
     */
    private var refreshKey = 100

    fun getData(): List<ChapterList> {
        return chapterList
    }

    override fun getItemCount(): Int {
        return chapterList.size
    }

    fun setOnItemClick(onItemClickListener: ((Int, ChapterList) -> Unit)?) {
        this.onItemClickListener = onItemClickListener
    }

    fun getOnItemClick(): ((Int, ChapterList) -> Unit)? {
        return onItemClickListener
    }

    /**
     * With no payloads this delegates to the full bind. A non-empty list is acted on only if its
     * first element equals refreshKey; any other payload changes nothing.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val model = chapterList[position]
            val itemView = holder.itemView

            if (payloads[0] == refreshKey) {
                // When both URLs are missing, the check passes. Otherwise the elvis passes
                // node_downloadurl unless it is null, so only one of the two URLs is ever checked.
                downloadable =
                    if (model.node_downloadurl.isNullOrEmpty() && model.download_url.isNullOrEmpty()) {
                        true
                    } else {
                        downloadChecker.isDownloadable(
                            model.node_id,
                            model.node_downloadurl ?: model.download_url
                        )
                    }
                // Starts true, and any failing file turns it false. Every file is still visited.
                if (!model.other_data.isNullOrEmpty()) {
                    otherFilesDownloadable = true
                    for (liveVideoUrlBean in model.other_data) {
                        // 判断课件是否缓存
                        if (!downloadChecker.isDownloadable(
                                model.node_id,
                                liveVideoUrlBean.url
                            )
                        ) {
                            otherFilesDownloadable = false
                        }
                    }
                } else {
                    otherFilesDownloadable = true
                }

                model.is_download = (downloadable && otherFilesDownloadable)

                // Forces false when there is nothing to download, since the true defaults above
                // would otherwise make the AND true.
                if (model.node_downloadurl.isNullOrEmpty() && model.download_url.isNullOrEmpty() && model.other_data.isNullOrEmpty()) {
                    model.is_download = false
                }

                if (model.is_download) {
                    val drawableTop = ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.ic_study_download_sel
                    )
                    // setCompoundDrawables draws a drawable using its own bounds, so the bounds
                    // are set to its minimum size first. The drawable goes into the right-hand
                    // slot.
                    drawableTop?.setBounds(
                        0,
                        0,
                        drawableTop.minimumWidth,
                        drawableTop.minimumHeight
                    )
                    itemView.findViewById<AppCompatTextView>(R.id.btn_download)
                        .setCompoundDrawables(null, null, drawableTop, null)
                    // 已缓存 (cached) pairs with the selected icon and a fixed colour literal.
                    itemView.findViewById<AppCompatTextView>(R.id.btn_download).text = "已缓存"
                    itemView.findViewById<AppCompatTextView>(R.id.btn_download)
                        .setTextColor(Color.parseColor("#5AD274"))
                } else {
                    val drawableTop = ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.ic_study_download_nor
                    )
                    drawableTop?.setBounds(
                        0,
                        0,
                        drawableTop.minimumWidth,
                        drawableTop.minimumHeight
                    )
                    itemView.findViewById<AppCompatTextView>(R.id.btn_download)
                        .setCompoundDrawables(null, null, drawableTop, null)
                    // 课件下载 (courseware download) with the theme colour is shown when any check
                    // fails or there is nothing to download.
                    itemView.findViewById<AppCompatTextView>(R.id.btn_download).text = "课件下载"
                    itemView.findViewById<AppCompatTextView>(R.id.btn_download).setTextColor(
                        ContextCompat.getColor(
                        itemView.context,
                        R.color.color_theme
                    ))
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_study_ms_course, parent, false)
        )
    }

    fun getRefreshKey(): Int {
        return refreshKey
    }

    fun setRefreshKey(refreshKey: Int) {
        this.refreshKey = refreshKey
    }

    /**
     * Full bind: fills the date and text fields, works out the started state, runs the same
     * download check as the payload path, and sets the click handler.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val model = chapterList[position]
        val itemView = holder.itemView

        // Year and weekday are joined by two tab characters into one line.
        itemView.findViewById<AppCompatTextView>(R.id.tv_time_year).text =
            TimeUtils.formatYear(model.date) + "\t\t" + TimeUtils.weekdayName(model.date)
        itemView.findViewById<AppCompatTextView>(R.id.tv_time_month).text =
            TimeUtils.formatMonthDay(model.date)
        itemView.findViewById<AppCompatTextView>(R.id.tv_time_slot).text =
            model.date_from + "-" + model.date_to

        itemView.findViewById<AppCompatTextView>(R.id.tv_chapter).text = model.node_name
        itemView.findViewById<AppCompatTextView>(R.id.tv_course).text =
            "章目录：" + model.chapter_name
        // date is treated as seconds and scaled to milliseconds before comparing with the clock.
        // For example, date 100 becomes 100000 ms, which is already past, so the row is selected
        // and shows 已开课 (started); otherwise it shows 未开课 (not started).
        itemView.findViewById<AppCompatTextView>(R.id.tv_course_state).isSelected =
            model.date.toLong() * 1000 < System.currentTimeMillis()
        itemView.findViewById<AppCompatTextView>(R.id.tv_course_state).text =
            if (model.date.toLong() * 1000 < System.currentTimeMillis()) "已开课" else "未开课"

        // This copy of the download check mirrors the payload branch and must be changed together
        // with it.
        downloadable = if (model.node_downloadurl.isNullOrEmpty() && model.download_url.isNullOrEmpty()) {
            true
        } else {
            downloadChecker.isDownloadable(
                model.node_id,
                model.node_downloadurl ?: model.download_url
            )
        }
        if (!model.other_data.isNullOrEmpty()) {
            otherFilesDownloadable = true
            for (liveVideoUrlBean in model.other_data) {
                // 判断课件是否缓存
                if (!downloadChecker.isDownloadable(model.node_id, liveVideoUrlBean.url)) {
                    otherFilesDownloadable = false
                }
            }
        } else {
            otherFilesDownloadable = true
        }
        model.is_download = (downloadable && otherFilesDownloadable)

        if (model.node_downloadurl.isNullOrEmpty() && model.download_url.isNullOrEmpty() && model.other_data.isNullOrEmpty()) {
            model.is_download = false
        }

        if (model.is_download) {
            val drawableTop = ContextCompat.getDrawable(
                itemView.context,
                R.drawable.ic_study_download_sel
            )
            // Without these bounds the compound drawable would not be sized for drawing.
            drawableTop?.setBounds(0, 0, drawableTop.minimumWidth, drawableTop.minimumHeight)
            itemView.findViewById<AppCompatTextView>(R.id.btn_download)
                .setCompoundDrawables(null, null, drawableTop, null)
            itemView.findViewById<AppCompatTextView>(R.id.btn_download).text = "已缓存"
            itemView.findViewById<AppCompatTextView>(R.id.btn_download)
                .setTextColor(Color.parseColor("#5AD274"))
        } else {
            val drawableTop = ContextCompat.getDrawable(
                itemView.context,
                R.drawable.ic_study_download_nor
            )
            drawableTop?.setBounds(0, 0, drawableTop.minimumWidth, drawableTop.minimumHeight)
            itemView.findViewById<AppCompatTextView>(R.id.btn_download)
                .setCompoundDrawables(null, null, drawableTop, null)
            itemView.findViewById<AppCompatTextView>(R.id.btn_download).text = "课件下载"
            itemView.findViewById<AppCompatTextView>(R.id.btn_download).setTextColor(
                ContextCompat.getColor(
                itemView.context,
                R.color.color_theme
            ))
        }

        // Only the download button gets a handler, and it passes the position and model captured
        // at this bind.
        itemView.findViewById<AppCompatTextView>(R.id.btn_download).setOnClickListener {
            getOnItemClick()?.invoke(position, model)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
