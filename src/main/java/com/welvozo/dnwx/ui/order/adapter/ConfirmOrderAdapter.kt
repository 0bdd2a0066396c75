/*
 * Binds a fixed list of CartBean items to item_confirm_order rows on the order confirmation
 * screen. Each row shows a rounded cover image, the name, a validity text and the price, and the
 * divider is hidden under the last row.
 */
package com.welvozo.dnwx.ui.order.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CartBean
import com.app.utils.ImageLoader

class ConfirmOrderAdapter(val context: Context?, val data: List<CartBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        val view = holder.itemView
        // Hides view_line on the last row only. The else branch is needed because a recycled view
        // may still be GONE from an earlier last-row binding.
        if (position == data.size - 1) {
            view.findViewById<ImageView>(R.id.view_line).visibility = View.GONE
        } else {
            view.findViewById<ImageView>(R.id.view_line).visibility = View.VISIBLE
        }
        ImageLoader.loadRoundedImage(view.context, bean.img, view.findViewById<AppCompatImageView>(R.id.course_img), 8)
        view.findViewById<TextView>(R.id.tv_course_name).text = bean.name
        // When indate_type is 1 the text is a day count, e.g. expireDays 30 gives "有效期30天". Any
        // other value shows "有效期至：" followed by expireTime.
        val limit = if (bean.indate_type == 1) "有效期" + bean.expireDays + "天" else "有效期至：" + bean.expireTime
        view.findViewById<AppCompatTextView>(R.id.tv_course_limit).text = limit
        view.findViewById<AppCompatTextView>(R.id.tv_course_price).text = "￥${bean.sprice}"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(this.context).inflate(R.layout.item_confirm_order, parent, false)
        return ConfirmOrderAdapter.ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
