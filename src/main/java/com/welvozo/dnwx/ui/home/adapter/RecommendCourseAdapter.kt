/*
 * Shows a list of recommended courses, each row with a rounded cover image, name, description,
 * sale price and struck-through original price. onCreateViewHolder inflates each row and
 * onBindViewHolder fills it from the item at that position. A tap passes the item's id to
 * onItemClick, which the owner sets.
 */
package com.welvozo.dnwx.ui.home.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.easefun.polyv.livecloudclass.modules.bean.RecommendCourseBean
import com.welvozo.dnwx.R
import com.app.utils.ImageLoader
import kotlinx.android.synthetic.main.item_course_classify_item.view.*

class RecommendCourseAdapter(val context: Context?,val data: List<RecommendCourseBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }
    // If this is left null, taps on a row do nothing.
    var onItemClick: ((String) -> Unit)? = null

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemInfo = data[position]
        holder.itemView.apply {
            ImageLoader.loadRoundedImage(holder.itemView.context,itemInfo.img,course_img,8)
            tv_course_name.text=itemInfo.name
            tv_product_synopsis.text=itemInfo.desc
            tv_price.text="￥"+itemInfo.sprice
            tv_cost_price.text="￥"+itemInfo.oprice
            // Striking through the original price sets it apart from the sale price.
            tv_cost_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            // Only the last row hides its divider, and INVISIBLE keeps the divider's space in the
            // layout.
            if(position==data.size-1){
                view_line.visibility=View.INVISIBLE
            }
        }
        // Each bind sets a new listener, so a recycled row reports the id of the item it now
        // shows.
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(itemInfo.id)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_course_classify_item, parent, false))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
