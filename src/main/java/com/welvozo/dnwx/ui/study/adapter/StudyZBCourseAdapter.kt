/*
 * Binds live-course chapter rows: the schedule date and time slot, chapter and course names,
 * teacher photo and name, an attendance label, a btn_define icon chosen from the start time and
 * live flag, and a courseware download label. The download label comes from asking DownloadChecker
 * whether each of the chapter's play code, download URL and extra files is stored under its
 * node_id, and the result is written back into chapter.is_download. A partial rebind whose payload
 * equals downloadLimit repeats only that check, so cache status can be refreshed without redrawing
 * the row. Taps leave through chapterClickListener for downloads and nodeClickListener for the
 * chapter name and btn_define.
 */
package com.welvozo.dnwx.ui.study.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.utils.ToastUtils
import com.easefun.polyv.livecloudclass.modules.bean.ChapterList
import com.example.polyv_sdk.database.DownloadChecker
import com.welvozo.dnwx.R
import com.app.utils.ImageLoader
import com.app.utils.TimeUtils

class StudyZBCourseAdapter(
    val context: Context?, val data: List<ChapterList>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Called from the download label only when cours_state is 1 and the chapter is not live, with
     * the bound position and chapter.
     */
    var chapterClickListener: ((position: Int, chapter: ChapterList) -> Unit)? = null
    /**
     * Receives node_id when either the chapter name or btn_define is tapped; both taps go to this
     * same callback.
     */
    var nodeClickListener: ((node_id: String) -> Unit)? = null

    /* 下载 */
    var downloadLimit: Int = 100
    /**
     * One checker is obtained per adapter with its context, and every full bind and payload
     * refresh queries it.
     */
    private var downloadChecker: DownloadChecker = DownloadChecker.getInstance(context)
    /**
     * These three flags are scratch values shared by all rows: each bind overwrites them for the
     * row at hand, so they only carry meaning within a single bind call.
     */
    private var playAvailable = true
    private var downloadUrlAvailable = true
    private var otherFilesAvailable = true

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ViewHolder(
        LayoutInflater.from(context).inflate(
            R.layout.item_study_zb_course, parent, false
        )
    )

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val chapter = data[position]

        holder.itemView.run {
            // chapter.date is treated as seconds, since it is multiplied by 1000 below before
            // comparing with the millisecond clock; the year and weekday are joined by two tab
            // characters.
            findViewById<AppCompatTextView>(R.id.tv_time_year).text =
                TimeUtils.formatYear(chapter.date) + "\t\t" + TimeUtils.weekdayName(chapter.date)
            findViewById<AppCompatTextView>(R.id.tv_time_month).text =
                TimeUtils.formatMonthDay(chapter.date)
            findViewById<AppCompatTextView>(R.id.tv_time_slot).text =
                "${chapter.date_from}-${chapter.date_to}"
            findViewById<AppCompatTextView>(R.id.tv_chapter).text = chapter.node_name
            findViewById<AppCompatTextView>(R.id.tv_course).text = "章目录：${chapter.chapter_name}"
            ImageLoader.loadHeadImage(
                context, chapter.teacher_photo, findViewById<AppCompatImageView>(R.id.teacher_img)
            )
            findViewById<AppCompatTextView>(R.id.teacher_name).text = chapter.teacher

            // Attended rows get the attended label in the third text color, and unattended rows
            // get the not-attended label in the theme color.
            if (chapter.is_attendance) {
                findViewById<AppCompatTextView>(R.id.tv_type).text = "已出勤"
                findViewById<AppCompatTextView>(R.id.tv_type).setTextColor(
                    ContextCompat.getColor(
                        context, R.color.colorThirdText
                    )
                )
            } else {
                findViewById<AppCompatTextView>(R.id.tv_type).text = "未出勤"
                findViewById<AppCompatTextView>(R.id.tv_type).setTextColor(
                    ContextCompat.getColor(
                        context, R.color.color_theme
                    )
                )
            }

            // A start time after now shows the waiting icon; an earlier start with is_live shows
            // the live icon; anything else, including a past chapter that is not live or a start
            // exactly equal to now, shows the playback icon.
            if (chapter.date * 1000 > System.currentTimeMillis()) {
                findViewById<AppCompatImageButton>(R.id.btn_define).setImageDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.ic_btn_await
                    )
                )
            } else {
                if (chapter.date * 1000 < System.currentTimeMillis() && chapter.is_live) {
                    findViewById<AppCompatImageButton>(R.id.btn_define).setImageDrawable(
                        ContextCompat.getDrawable(
                            context, R.drawable.ic_btn_live
                        )
                    )
                } else {
                    findViewById<AppCompatImageButton>(R.id.btn_define).setImageDrawable(
                        ContextCompat.getDrawable(
                            context, R.drawable.ic_btn_playback
                        )
                    )
                }
            }

            // A missing play code or download URL counts as available; only a present one must be
            // found by DownloadChecker under this node_id.
            playAvailable = if (!chapter.play_code.isNullOrEmpty()) {
                downloadChecker.isDownloaded(chapter.node_id, chapter.play_code)
            } else {
                true
            }
            downloadUrlAvailable = if (!chapter.download_url.isNullOrEmpty()) {
                downloadChecker.isDownloaded(chapter.node_id, chapter.download_url)
            } else {
                true
            }
            // The flag is reset to true and cleared if any listed file's url is not downloaded, so
            // two files with only one stored give false, while a null or empty list gives true.
            otherFilesAvailable = if (!chapter.other_data.isNullOrEmpty()) {
                otherFilesAvailable = true
                chapter.other_data.forEach { bean ->
                    if (!downloadChecker.isDownloaded(
                            chapter.node_id, bean.url
                        )
                    ) otherFilesAvailable = false
                }
                otherFilesAvailable
            } else {
                true
            }
            // The result is written into the bean itself, so data keeps the last computed cache
            // state after binding.
            chapter.is_download = playAvailable && downloadUrlAvailable && otherFilesAvailable

            // A chapter with no play code, no download URL and no extra files would otherwise read
            // as fully cached because every flag defaults to true; this forces it to the
            // not-cached label.
            if (chapter.play_code.isNullOrEmpty()
                && chapter.download_url.isNullOrEmpty()
                && chapter.other_data.isNullOrEmpty()
            ) {
                chapter.is_download = false
            }

            if (chapter.is_download) {
                // setCompoundDrawables needs explicit bounds, so the drawable is sized to its
                // minimum width and height before it is placed in the right-hand slot.
                val drawableLeft =
                    ContextCompat.getDrawable(context, R.drawable.ic_study_download_sel)
                drawableLeft?.setBounds(
                    0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight
                )
                findViewById<AppCompatTextView>(R.id.btn_download).setCompoundDrawables(
                    null, null, drawableLeft, null
                )
                findViewById<AppCompatTextView>(R.id.btn_download).text = "已缓存"
                findViewById<AppCompatTextView>(R.id.btn_download).setTextColor(Color.parseColor("#5AD274"))
            } else {
                val drawableLeft =
                    ContextCompat.getDrawable(context, R.drawable.ic_study_download_nor)
                drawableLeft?.setBounds(
                    0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight
                )
                findViewById<AppCompatTextView>(R.id.btn_download).setCompoundDrawables(
                    null, null, drawableLeft, null
                )
                findViewById<AppCompatTextView>(R.id.btn_download).text = "课件下载"
                findViewById<AppCompatTextView>(R.id.btn_download).setTextColor(
                    ContextCompat.getColor(
                        context, R.color.color_theme
                    )
                )
            }
            // cours_state 1 allows the download callback unless the chapter is live, in which case
            // a toast says downloading is impossible during the broadcast; 2 and 3 show toasts
            // naming the course as stopped or expired; any other state does nothing.
            findViewById<AppCompatTextView>(R.id.btn_download).setOnClickListener {
                when (chapter.cours_state) {
                    1 -> {
                        if (chapter.is_live) {
                            ToastUtils.showToast("正在直播，无法下载")
                        } else {
                            chapterClickListener?.invoke(position, chapter)
                        }
                    }

                    2 -> {
                        ToastUtils.showToast("您购买的《" + chapter.course_name + "》课程已停课,请联系相关老师")
                    }

                    3 -> {
                        ToastUtils.showToast("您购买的《" + chapter.course_name + "》课程已过期,请联系相关老师")
                    }
                }
            }
        }

        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_chapter).setOnClickListener {
            nodeClickListener?.invoke(chapter.node_id)
        }
        holder.itemView.findViewById<AppCompatImageButton>(R.id.btn_define).setOnClickListener {
            nodeClickListener?.invoke(chapter.node_id)
        }
    }

    /**
     * Partial-bind entry point: empty payloads mean a full bind; otherwise only payloads[0] is
     * inspected, and the row changes only when it equals downloadLimit.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val chapter = data[position]

            holder.itemView.run {
                // The comparison uses equals on the boxed payload, so notifyItemChanged(position,
                // 100) matches the default downloadLimit of 100 while a String "100" or a Long 100
                // would not; any other payload leaves the row unchanged.
                if (payloads[0] == downloadLimit) {
                    playAvailable = if (!chapter.play_code.isNullOrEmpty()) {
                        downloadChecker.isDownloaded(chapter.node_id, chapter.play_code)
                    } else {
                        true
                    }
                    downloadUrlAvailable = if (!chapter.download_url.isNullOrEmpty()) {
                        downloadChecker.isDownloaded(chapter.node_id, chapter.download_url)
                    } else {
                        true
                    }
                    otherFilesAvailable = if (!chapter.other_data.isNullOrEmpty()) {
                        otherFilesAvailable = true
                        chapter.other_data.forEach { bean ->
                            if (!downloadChecker.isDownloaded(
                                    chapter.node_id, bean.url
                                )
                            ) otherFilesAvailable = false
                        }
                        otherFilesAvailable
                    } else {
                        true
                    }
                    // Same rules as the full bind: absent sources count as available, and a
                    // chapter with none of them is forced to not cached.
                    chapter.is_download = playAvailable && downloadUrlAvailable && otherFilesAvailable

                    if (chapter.play_code.isNullOrEmpty()
                        && chapter.download_url.isNullOrEmpty()
                        && chapter.other_data.isNullOrEmpty()
                    ) {
                        chapter.is_download = false
                    }

                    // Only the download label's icon, text and color are redrawn here; dates,
                    // attendance, the btn_define icon and click listeners keep what the last full
                    // bind set.
                    if (chapter.is_download) {
                        val drawableLeft =
                            ContextCompat.getDrawable(context, R.drawable.ic_study_download_sel)
                        drawableLeft?.setBounds(
                            0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight
                        )
                        findViewById<AppCompatTextView>(R.id.btn_download).setCompoundDrawables(
                            null, null, drawableLeft, null
                        )
                        findViewById<AppCompatTextView>(R.id.btn_download).text = "已缓存"
                        findViewById<AppCompatTextView>(R.id.btn_download).setTextColor(Color.parseColor("#5AD274"))
                    } else {
                        val drawableLeft =
                            ContextCompat.getDrawable(context, R.drawable.ic_study_download_nor)
                        drawableLeft?.setBounds(
                            0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight
                        )
                        findViewById<AppCompatTextView>(R.id.btn_download).setCompoundDrawables(
                            null, null, drawableLeft, null
                        )
                        findViewById<AppCompatTextView>(R.id.btn_download).text = "课件下载"
                        findViewById<AppCompatTextView>(R.id.btn_download).setTextColor(
                            ContextCompat.getColor(
                                context, R.color.color_theme
                            )
                        )
                    }
                }
            }
        }
    }
}
