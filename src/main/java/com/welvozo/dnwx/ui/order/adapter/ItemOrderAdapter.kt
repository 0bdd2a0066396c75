/*
 * Binds OrderItemList entries to item_order_item rows, each showing a rounded product image, the
 * name, a validity text and the price. OrderAdapter creates one of these for each order card's
 * nested list.
 */
package com.welvozo.dnwx.ui.order.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.OrderItemList
import com.app.utils.ImageLoader

class ItemOrderAdapter(val context: Context?, val data: List<OrderItemList>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val list = data[position]
        val view = holder.itemView
        // Passes 8 as the rounding argument to ImageLoader, the same value ConfirmOrderAdapter
        // uses.
        ImageLoader.loadRoundedImage(view.context, list.product_img, view.findViewById<AppCompatImageView>(R.id.course_img), 8)
        view.findViewById<TextView>(R.id.tv_course_name).text = list.product_name
        // When indate_type is 1 the text is a day count, e.g. expireDays 7 gives "有效期：7天". Every
        // other value shows "有效期至：" plus expireTime. Unlike ConfirmOrderAdapter, this text puts a
        // colon after 有效期.
        view.findViewById<AppCompatTextView>(R.id.tv_effective_time).text = if (list.indate_type == 1) "有效期：" + list.expireDays + "天" else "有效期至：" + list.expireTime
        view.findViewById<AppCompatTextView>(R.id.tv_price).text = "￥${list.sprice}"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(this.context).inflate(R.layout.item_order_item, parent, false)
        return ItemOrderAdapter.ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
