/*
 * Binds live-class chapters to rows showing date, time, title, teacher and a status button. Each
 * bind compares the chapter start with the current clock and picks one of three button images.
 * Tapping the button hands the chapter's node_id to onItemClick, which the owner sets.
 */
package com.welvozo.dnwx.ui.home.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.app.utils.ImageLoader
import com.app.utils.TimeUtils
import com.easefun.polyv.livecloudclass.modules.bean.ChapterList
import com.welvozo.dnwx.R

class HomeZBAdapter(val context: Context?, val data: List<ChapterList>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the tapped chapter's node_id; while it is null, button taps do nothing.
     */
    var onItemClick: ((String) -> Unit)? = null

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean: ChapterList = data[position]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_time_month)
            .text = TimeUtils.formatMonthDay(bean.date)
        itemView.findViewById<TextView>(R.id.tv_time).text = bean.date_from
        // Course name in 【】 brackets, followed by the node name.
        itemView.findViewById<TextView>(R.id.tv_title).text = "【${bean.course_name}】${bean.node_name}"
        ImageLoader.loadHeadImage(
            itemView.context,
            bean.teacher_photo,
            itemView.findViewById(R.id.img_teacher)
        )
        // The fixed label text is prepended to the teacher's name.
        itemView.findViewById<TextView>(R.id.tv_teacher_name).text = "讲师：${bean.teacher}"

        // date is in seconds, compared against the current time in milliseconds
        if (bean.date * 1000L > System.currentTimeMillis()) {
            // Start still ahead: date 1,700,000,000 s becomes 1,700,000,000,000 ms, which is later
            // than now, so the waiting image is shown.
            itemView.findViewById<AppCompatImageButton>(R.id.btn_zb)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.ic_btn_await
                    )
                )
        } else if (bean.date * 1000L < System.currentTimeMillis() && bean.is_live) {
            // Already started and flagged live: shows the live image.
            itemView.findViewById<AppCompatImageButton>(R.id.btn_zb)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.ic_btn_live
                    )
                )
        } else {
            // Started but not live, or a start exactly equal to now: shows the playback image.
            itemView.findViewById<AppCompatImageButton>(R.id.btn_zb)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.ic_btn_playback
                    )
                )
        }
        // The listener is set again on each bind so that a recycled view reports the node_id of
        // the chapter it now shows.
        itemView.findViewById<AppCompatImageButton>(R.id.btn_zb).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                onItemClick?.invoke(bean.node_id)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_home_zb, parent, false)
        return HomeLearnRecordAdapter.ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
