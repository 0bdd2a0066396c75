/*
 * Binds leaderboard rows, one per RankingBean, showing rank, avatar, nickname and count. Ranks 1
 * to 3 get a medal drawable and empty text. Any other rank is written as text with no background.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.RankingBean
import com.app.utils.ImageLoader
import kotlinx.android.synthetic.main.item_practice_ranking.view.*

class PracticeRankingAdapter(val context: Context?, val data: List<RankingBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val bean = data[position]

        // Each branch sets both background and text, because a recycled view could otherwise keep
        // a medal or number from an earlier row. For example, grade_no 7 clears the background and
        // shows "NO.7".
        when (bean.grade_no) {
            1 -> {
                itemView.tv_ranking.background = ContextCompat.getDrawable(itemView.context, R.drawable.ic_ranking_one)
                itemView.tv_ranking.text = ""
            }
            2 -> {
                itemView.tv_ranking.background = ContextCompat.getDrawable(itemView.context, R.drawable.ic_ranking_two)
                itemView.tv_ranking.text = ""
            }
            3 -> {
                itemView.tv_ranking.background = ContextCompat.getDrawable(itemView.context, R.drawable.ic_ranking_three)
                itemView.tv_ranking.text = ""
            }
            else -> {
                itemView.tv_ranking.background = null
                itemView.tv_ranking.text = "NO." + bean.grade_no
            }
        }

        // The avatar is loaded into user_img on every bind, so a recycled row gets this user's
        // image instead of the previous one.
        ImageLoader.loadHeadImage(itemView.context, bean.img_url, itemView.user_img)
        itemView.tv_nickName.text = bean.nick_name
        itemView.tv_count.text = bean.topic_count
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_practice_ranking, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
