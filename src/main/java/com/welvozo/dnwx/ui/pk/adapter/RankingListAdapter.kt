/*
 * Binds each PkRankingBean in the list to one row inflated from item_ranking_list, showing a rank
 * badge, avatar, nickname, grade name, stars, match counts and a win rate. The adapter keeps the
 * caller's list by reference rather than copying it, so the owner changes that list in place and
 * then calls a notify method, while getItemCount reads its size at each query. There is a single
 * plain view type, and all binding happens in onBindViewHolder through synthetic view lookups on
 * the holder's itemView.
 */
package com.welvozo.dnwx.ui.pk.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.PkRankingBean
import com.app.utils.ImageLoader
import kotlinx.android.synthetic.main.item_ranking_list.view.*
import java.text.DecimalFormat

/**
 * @Description: 排行榜
 */
class RankingListAdapter(val context: Context?, val data: MutableList<PkRankingBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        val itemView = holder.itemView

        bean.run {
            // Ranks 1 to 3 get a drawable badge with empty text, and any other rank, including 0
            // or a negative one, shows the number as text with no background. Each branch sets
            // both text and background because a recycled row still carries the previous row's
            // values.
            when (grade_no) {
                1 -> {
                    itemView.tv_ranking.text = ""
                    itemView.tv_ranking.background = ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.ic_pk_grade_one
                    )
                }
                2 -> {
                    itemView.tv_ranking.text = ""
                    itemView.tv_ranking.background = ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.ic_pk_grade_two
                    )
                }
                3 -> {
                    itemView.tv_ranking.text = ""
                    itemView.tv_ranking.background = ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.ic_pk_grade_three
                    )
                }
                else -> {
                    itemView.tv_ranking.text = grade_no.toString()
                    itemView.tv_ranking.background = null
                }
            }

            ImageLoader.loadHeadImage(itemView.context, img_url, itemView.user_img)

            itemView.tv_user_name.text = nick_name
            itemView.tv_grade.text = dan_name
            // A star_count outside 0 to 3 inclusive, such as 4.5 or -1, is shown as 0 stars, while
            // 2.5 passes through unchanged.
            itemView.img_stars.setStar(
                if (star_count in 0f..3f) {
                    star_count
                } else {
                    0f
                }
            )
            itemView.tv_total_count.text = total_count
            itemView.tv_win_count.text = win_count
            // The pattern multiplies by 100 and keeps up to two decimals, so a win_rate of 0.1234
            // shows as 12.34% and 0.5 shows as 50%.
            itemView.tv_win_rate.text = DecimalFormat("#.##%").format(win_rate)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The row is inflated against parent without being attached to it, because
            // RecyclerView adds the view itself. The adapter's own context is used here, not the
            // parent's.
            return ViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_ranking_list,
                    parent,
                    false
                )
            )
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
