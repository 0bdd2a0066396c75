/*
 * Shows a fixed list of PK records, one row each, and turns each record's codes into display text.
 * The adapter only reads data, so the caller owns the list and must call a notify method after
 * changing it.
 */
package com.welvozo.dnwx.ui.pk.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.view.RatingBar
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.PkRecordList

/**
 * @Description: 挑战记录
 */
class PkRecordAdapter(val context: Context?, val data: ArrayList<PkRecordList>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        holder.itemView.run {
            // Only pk_type 810 reads as a two-player battle, and every other value, unknown ones
            // included, shows as the daily challenge.
            findViewById<TextView>(R.id.tv_pk_type).text = if (bean.pk_type == 810) "双人对战" else "每日挑战"
            findViewById<TextView>(R.id.tv_pk_time).text = bean.pk_time
            findViewById<TextView>(R.id.tv_grade).text = bean.dan_name
            // A star_count outside 0 to 3, such as 4.5 or -1, is drawn as zero stars.
            findViewById<RatingBar>(R.id.img_stars).setStar(if (bean.star_count in 0f..3f) bean.star_count else 0f)
            // pk_result: 1 win, 2 lose, anything else a draw.
            findViewById<TextView>(R.id.tv_pk_result).text = when (bean.pk_result) {
                1 -> "挑战成功"
                2 -> "挑战失败"
                else -> "平局"
            }
            // A negative energy already carries its minus sign, so only values of zero or more get
            // a plus: 5 shows +5, 0 shows +0, and -3 shows -3.
            findViewById<TextView>(R.id.tv_energy).text =
                if (bean.energy >= 0) "能量值+${bean.energy}" else "能量值${bean.energy}"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pk_record, parent, false))

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
