/*
 * Binds a list of ChapterList rows into a RecyclerView, showing each chapter's name, its duration,
 * a watch button whose state follows is_attendance, and a download icon. On each bind, the icon
 * state comes from asking DownloadChecker about the chapter's play code, its download URL and
 * every other_data file. That combined result is written back into model.is_download. A partial
 * rebind whose first payload equals refreshKey repeats only that download check, so callers can
 * refresh icons without redrawing the text. Clicks all go to one listener that takes the position,
 * the model and an action code.
 */
package com.welvozo.dnwx.ui.study.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.easefun.polyv.livecloudclass.modules.bean.ChapterList
import com.example.polyv_sdk.database.DownloadChecker
import com.welvozo.dnwx.R
import com.app.utils.TimeUtils

class StudyLBCourseItemAdapter(val context: Context?, private val chapterList: List<ChapterList>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Receives (position, model, action). The action is 0 for the chapter title or the watch
     * button, and 1 for the download button.
     */
    private var onItemClickListener: ((Int, ChapterList, Int) -> Unit)? = null

    /**
     * One checker, obtained from the constructor context, is shared by every bind of this adapter.
     */
    private val downloadChecker = DownloadChecker.getInstance(context)

    /**
     * These are scratch flags overwritten on every bind, so they hold the last row checked rather
     * than per-row state. The per-row answer lives in model.is_download.
     */
    private var playCodeDownloadable = true
    private var downloadUrlDownloadable = true
    private var otherFilesDownloadable = true

    /**
     * Payload value that marks a download-only refresh. A caller must hand this same value to
     * notifyItemChanged for the partial path to run.
     */
    private var refreshKey = 100

    fun getData(): List<ChapterList> {
        return chapterList
    }

    override fun getItemCount(): Int {
        return chapterList.size
    }

    fun setOnItemClick(onItemClickListener: ((Int, ChapterList, Int) -> Unit)?) {
        this.onItemClickListener = onItemClickListener
    }

    fun getOnItemClick(): ((Int, ChapterList, Int) -> Unit)? {
        return onItemClickListener
    }

    /**
     * Payload-aware bind. With no payloads it falls back to the full bind. Otherwise it acts only
     * when the first payload equals refreshKey, and any other payload leaves the row untouched.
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

            // The comparison uses equals, so a boxed Int with the same value as refreshKey
            // matches. Only the first payload is examined.
            if (payloads[0] == refreshKey) {
                // A missing play code counts as passing, so it does not block the AND below.
                playCodeDownloadable = if (!model.play_code.isNullOrEmpty()) {
                    downloadChecker.isDownloadable(model.node_id, model.play_code)
                } else {
                    true
                }
                downloadUrlDownloadable = if (!model.node_downloadurl.isNullOrEmpty()) {
                    downloadChecker.isDownloadable(model.node_id, model.node_downloadurl)
                } else {
                    true
                }
                // Reset to true before the loop, so a result from an earlier row cannot leak in.
                // Any single failing file turns it false. The loop does not stop early, so every
                // file is checked.
                if (!model.other_data.isNullOrEmpty()) {
                    otherFilesDownloadable = true
                    for (filesBean in model.other_data) {
                        // 判断课件是否缓存
                        if (!downloadChecker.isDownloadable(model.node_id, filesBean.url)) {
                            otherFilesDownloadable = false
                        }
                    }
                } else {
                    otherFilesDownloadable = true
                }

                model.is_download = (playCodeDownloadable && downloadUrlDownloadable && otherFilesDownloadable)

                // Each missing source defaults to true, so a chapter with no sources would
                // otherwise come out true. For example, null play_code, null node_downloadurl and
                // empty other_data give true && true && true, which this then forces to false.
                if (model.play_code.isNullOrEmpty() && model.node_downloadurl.isNullOrEmpty() && model.other_data.isNullOrEmpty()) {
                    model.is_download = false
                }

                if (model.is_download) {
                    itemView.findViewById<AppCompatImageButton>(R.id.btn_download)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                itemView.context,
                                R.drawable.ic_study_download_sel
                            )
                        )
                } else {
                    itemView.findViewById<AppCompatImageButton>(R.id.btn_download)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                itemView.context,
                                R.drawable.ic_study_download_nor
                            )
                        )
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_study_lb_course_item, parent, false)
        )
    }

    fun getRefreshKey(): Int {
        return refreshKey
    }

    fun setRefreshKey(refreshKey: Int) {
        this.refreshKey = refreshKey
    }

    /**
     * Full bind: sets the connector views, the texts, the watch button state and the download
     * icon, then attaches the click handlers.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val model = chapterList[position]
        val itemView = holder.itemView

        // view1 is hidden on the first row and view3 on the last, while view2 always shows. With a
        // single row both are hidden, which is why this case is tested before position 0, since
        // that row is also position 0.
        if (chapterList.size == 1) {
            itemView.findViewById<View>(R.id.view1).visibility = View.INVISIBLE
            itemView.findViewById<View>(R.id.view2).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.view3).visibility = View.INVISIBLE
        } else if (position == 0) {
            itemView.findViewById<View>(R.id.view1).visibility = View.INVISIBLE
            itemView.findViewById<View>(R.id.view2).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.view3).visibility = View.VISIBLE
        } else if (position == chapterList.size - 1) {
            itemView.findViewById<View>(R.id.view1).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.view2).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.view3).visibility = View.INVISIBLE
        } else {
            itemView.findViewById<View>(R.id.view1).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.view2).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.view3).visibility = View.VISIBLE
        }

        itemView.findViewById<AppCompatTextView>(R.id.tv_chapter).text = model.node_name
        itemView.findViewById<AppCompatTextView>(R.id.tv_chapter_time).text =
            TimeUtils.formatDurationCn(model.long_second)
        // The selected state, label and colour switch together on is_attendance: true shows 继续观看
        // (continue watching), and false shows 前去观看 (go watch).
        if (model.is_attendance) {
            itemView.findViewById<AppCompatTextView>(R.id.btn_define).isSelected = true
            itemView.findViewById<AppCompatTextView>(R.id.btn_define).text = "继续观看"
            itemView.findViewById<AppCompatTextView>(R.id.btn_define).setTextColor(
                ContextCompat.getColor(itemView.context, R.color.colorThirdText)
            )
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.btn_define).isSelected = false
            itemView.findViewById<AppCompatTextView>(R.id.btn_define).text = "前去观看"
            itemView.findViewById<AppCompatTextView>(R.id.btn_define).setTextColor(
                ContextCompat.getColor(itemView.context, R.color.color_white)
            )
        }
        // This is the same download check as the payload path. The two copies must be changed
        // together, or the icon would differ between a full and a partial refresh.
        playCodeDownloadable = if (!model.play_code.isNullOrEmpty()) {
            downloadChecker.isDownloadable(model.node_id, model.play_code)
        } else {
            true
        }
        downloadUrlDownloadable = if (!model.node_downloadurl.isNullOrEmpty()) {
            downloadChecker.isDownloadable(model.node_id, model.node_downloadurl)
        } else {
            true
        }
        if (!model.other_data.isNullOrEmpty()) {
            otherFilesDownloadable = true
            for (filesBean in model.other_data) {
                // 判断课件是否缓存
                if (!downloadChecker.isDownloadable(model.node_id, filesBean.url)) {
                    otherFilesDownloadable = false
                }
            }
        } else {
            otherFilesDownloadable = true
        }
        // The result is stored on the model itself, so code that holds the list from getData sees
        // the value computed at the last bind of that row.
        model.is_download = (playCodeDownloadable && downloadUrlDownloadable && otherFilesDownloadable)

        if (model.play_code.isNullOrEmpty() && model.node_downloadurl.isNullOrEmpty() && model.other_data.isNullOrEmpty()) {
            model.is_download = false
        }

        if (model.is_download) {
            itemView.findViewById<AppCompatImageButton>(R.id.btn_download)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.ic_study_download_sel
                    )
                )
        } else {
            itemView.findViewById<AppCompatImageButton>(R.id.btn_download)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.ic_study_download_nor
                    )
                )
        }

        // Handlers capture this bind's position and model but look up the listener at click time,
        // so a listener set after binding is still called.
        itemView.findViewById<AppCompatTextView>(R.id.tv_chapter).setOnClickListener {
            getOnItemClick()?.invoke(position, model, 0)
        }
        itemView.findViewById<AppCompatTextView>(R.id.btn_define).setOnClickListener {
            getOnItemClick()?.invoke(position, model, 0)
        }
        itemView.findViewById<AppCompatImageButton>(R.id.btn_download).setOnClickListener {
            getOnItemClick()?.invoke(position, model, 1)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
