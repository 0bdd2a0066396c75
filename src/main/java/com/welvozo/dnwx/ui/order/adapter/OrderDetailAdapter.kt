/*
 * Binds a list of order items into RecyclerView rows inflated from one layout. Each row gets a
 * rounded image, a name, a price and a validity line, and row taps go to an optional callback. The
 * adapter reads the list it was given directly, so whoever changes that list must notify the
 * adapter afterwards.
 */
package com.welvozo.dnwx.ui.order.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.OrderItemList
import com.app.utils.ImageLoader

class OrderDetailAdapter(
    val context: Context?,
    val data: MutableList<OrderItemList>,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the item of the tapped row. While it is null, taps do nothing.
     */
    var onItemClickListener: ((OrderItemList) -> Unit)? = null

    override fun getItemCount(): Int = data.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        val view = holder.itemView

        // The image context comes from the row view rather than the adapter's nullable context.
        // The corner radius of 8 is passed to the loader as given.
        ImageLoader.loadRoundedImage(
            holder.itemView.context,
            item.product_img,
            view.findViewById<AppCompatImageView>(R.id.course_img),
            8
        )
        view.findViewById<AppCompatTextView>(R.id.tv_course_name).text =
            item.product_name
        // The raw sprice value is shown after a yuan sign, and no number formatting is applied
        // here.
        view.findViewById<AppCompatTextView>(R.id.tv_price).text =
            "￥${item.sprice}"
        view.findViewById<AppCompatTextView>(R.id.tv_effective_time).text =
            if (item.indate_type == 1) {
                //有效期类型：1 为相对天数，其他为截止时间
                "有效期：${item.expireDays}天"
            } else {
                "有效期至：${item.expireTime}"
            }
        // The listener is set again on each bind, so a recycled row reports the item it currently
        // shows.
        holder.itemView.setOnClickListener { onItemClickListener?.invoke(item) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_order_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * This is a plain holder, so views are looked up again on every bind instead of being cached.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
