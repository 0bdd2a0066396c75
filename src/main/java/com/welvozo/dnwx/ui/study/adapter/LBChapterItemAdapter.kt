/*
 * Binds a list of chapters into rows that show the chapter name, its formatted length, a progress
 * bar, a percentage watched and a button that starts the chapter. Each bind sets every view from
 * the data, so recycled rows carry nothing over from an earlier chapter. The button reads "正在播放"
 * for a chapter whose is_select is set, and "前去观看" for any other. Tapping the button on a chapter
 * that is not selected stores its node_id in nodeId, marks it selected, redraws the list and then
 * hands the chapter to onItemClick.
 */
package com.welvozo.dnwx.ui.study.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.utils.TimeUtils
import com.easefun.polyv.livecloudclass.modules.bean.ChapterList
import com.welvozo.dnwx.R
import java.math.BigDecimal

/**
 * nodeId starts with the caller's value and is overwritten with a chapter's node_id whenever that
 * chapter's button is tapped; nothing inside the adapter reads it back.
 */
class LBChapterItemAdapter(val context: Context?, val data: List<ChapterList>, var nodeId: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Stays null until a caller assigns it, and is called only from the button of a chapter whose
     * is_select is false.
     */
    var onItemClick: ((ChapterList) -> Unit)? = null

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val chapterList = data[position]
        // The single-item case is tested first because that row is both first and last. With three
        // rows, row 0 hides view1, row 2 hides view3 and row 1 shows all three; view2 is visible
        // on every row.
        if (data.size == 1){
            holder.itemView.findViewById<View>(R.id.view1).visibility = View.INVISIBLE
            holder.itemView.findViewById<View>(R.id.view2).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.view3).visibility = View.INVISIBLE
        }else if (position == 0) {
            holder.itemView.findViewById<View>(R.id.view1).visibility = View.INVISIBLE
            holder.itemView.findViewById<View>(R.id.view2).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.view3).visibility = View.VISIBLE
        } else if (position == data.size - 1) {
            holder.itemView.findViewById<View>(R.id.view1).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.view2).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.view3).visibility = View.INVISIBLE
        } else {
            holder.itemView.findViewById<View>(R.id.view1).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.view2).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.view3).visibility = View.VISIBLE
        }
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_chapter).text =
            chapterList.node_name
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_chapter_time).text =
            TimeUtils.formatDurationCn(chapterList.long_second)
        // Integer division truncates. For example, duration 45 and long_second 120 give 4500 / 120
        // = 37. A chapter without a length counts as not started.
        val length = chapterList.long_second.coerceAtLeast(1)
        // The bar truncates while the text below rounds, so 45 of 120 seconds shows 37 on the bar
        // and 37.50 in the text.
        holder.itemView.findViewById<ProgressBar>(R.id.progressBar).progress =
            chapterList.duration * 100 / length
        // The ratio is rounded half up to four decimals before it is scaled to a percentage. For
        // example, 45 / 120 gives 0.3750, which times 100 and at scale 2 is 37.50, so the row
        // reads "已学习37.50%".
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_progress).text =
            "已学习" + BigDecimal(chapterList.duration)
                .divide(BigDecimal(length), 4, BigDecimal.ROUND_HALF_UP)
                .multiply(BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP) + "%"
        // The button's isSelected is the inverse of is_select: the playing chapter's button gets
        // false and a muted color, and every other button gets true with white text.
        if (chapterList.is_select) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.btn_define).text = "正在播放"
            holder.itemView.findViewById<AppCompatTextView>(R.id.btn_define)
                .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorThirdText))
            holder.itemView.findViewById<AppCompatTextView>(R.id.btn_define).isSelected = false
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_chapter)
                .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorThirdText))
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_chapter_time)
                .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorThirdText))
        } else {
            holder.itemView.findViewById<AppCompatTextView>(R.id.btn_define).text = "前去观看"
            holder.itemView.findViewById<AppCompatTextView>(R.id.btn_define).isSelected = true
            holder.itemView.findViewById<AppCompatTextView>(R.id.btn_define)
                .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_white))
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_chapter)
                .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorSecondText))
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_chapter_time)
                .setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.colorSecondText
                    )
                )
        }
        // A new listener is attached on every bind, so it always captures the chapter now shown in
        // this row rather than one from an earlier bind of the recycled view.
        holder.itemView.findViewById<AppCompatTextView>(R.id.btn_define)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (!chapterList.is_select) {
                        nodeId = chapterList.node_id
                        chapterList.is_select = true
                        // The list is redrawn before the callback runs, so the tapped row already
                        // reads "正在播放" when onItemClick receives the chapter.
                        notifyDataSetChanged()
                        onItemClick?.invoke(chapterList)
                    }
                }

            })
    }

    /**
     * The parent supplies the layout params, and passing false leaves attaching the row to the
     * RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_lb_chapter_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Holds no view references, so each bind looks its views up by id.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
