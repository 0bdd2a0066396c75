/*
 * Lists learning-history entries as a timeline of course cards, one LearnRecordBean per row.
 * onBindViewHolder fills each card and wires two buttons. The detail button goes through
 * DetailClickListener to LearnRecordDetailActivity with the course id, and the learn button hands
 * the bean to the onItemClick callback set by the owner.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.LearnRecordBean
import com.welvozo.dnwx.ui.mine.activity.LearnRecordDetailActivity
import com.app.utils.ImageLoader

/**
 * desc   : 学习记录适配器
 */
class LearnRecordAdapter(val context: Context?, val data: List<LearnRecordBean>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set by the owner after construction; while it is null, taps on the learn button do nothing
     * even for an existing chapter.
     */
    var onItemClick: ((LearnRecordBean) -> Unit)? = null

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        val itemView = holder.itemView
        // top_view is set in both branches on every bind, so recycled rows do not keep the first
        // row's color. Position 0 gets the page background color and every later row the gray
        // line.
        if (position == 0) {
            itemView.findViewById<View>(R.id.top_view)
                .setBackgroundColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.colorBackground))
        } else {
            itemView.findViewById<View>(R.id.top_view)
                .setBackgroundColor(Color.parseColor("#cbcbcb"))
        }

        itemView.findViewById<AppCompatTextView>(R.id.tv_time).text = item.history_time
        itemView.findViewById<AppCompatTextView>(R.id.tv_course_name).text = item.course_name
        // The URL carries the image view's current width in pixels as a width query; for example,
        // a 240 px view loads course_img plus ?width=240.
        ImageLoader.loadRoundedImage(itemView.context, item.course_img + "?width=${itemView.findViewById<AppCompatImageView>(R.id.course_img).width}", itemView.findViewById<AppCompatImageView>(R.id.course_img), 8)


        val color = ForegroundColorSpan(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.color_theme))
        val spannableString: SpannableString = SpannableString("学至：${item.node_name?:""}")
        // The span starts at 3, the length of the fixed prefix 学至：, so only the chapter name is
        // colored. For node_name 第二节 the text has length 6 and the span covers 3 to 6; a null name
        // gives an empty span from 3 to 3.
        spannableString.setSpan(color,3,"学至：${item.node_name?:""}".length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        itemView.findViewById<AppCompatTextView>(R.id.tv_course_chapter).text = spannableString
        itemView.findViewById<AppCompatTextView>(R.id.tv_course_time).text = "总课时：${item.node_num}个课时"


        itemView.findViewById<RelativeLayout>(R.id.btn_see_detail)
            .setOnClickListener(DetailClickListener(this, position, itemView, item))

        // A null node_name means the chapter no longer exists, so a toast is shown instead of
        // calling onItemClick.
        itemView.findViewById<RelativeLayout>(R.id.btn_learn).setOnClickListener(View.OnClickListener {
            if (item.node_name != null)
                onItemClick?.invoke(item)
            else ToastUtils.show("该章节已不存在，看看其他视频吧")
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_learn_record, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    internal class DetailClickListener(
        private val adapter: LearnRecordAdapter,
        private val index: Int,
        private val itemView: View,
        private val bean: LearnRecordBean
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            LearnRecordDetailActivity.start(itemView.context, bean.course_id)
        }

    }
}
