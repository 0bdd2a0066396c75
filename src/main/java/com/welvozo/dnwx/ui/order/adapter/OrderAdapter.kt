/*
 * Lists orders as item_order cards. Each bind sets the order number, a state label and which of
 * the cancel, study and pay buttons are visible, then fills a nested RecyclerView with the order's
 * items through ItemOrderAdapter. Button presses are passed to the host through
 * onItemActionListener with an action code, and tapping the card opens OrderDetailActivity.
 * Touches on the nested list are redirected to the card so they still open the detail screen.
 */
package com.welvozo.dnwx.ui.order.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.OrderList
import com.welvozo.dnwx.ui.order.activity.OrderDetailActivity

class OrderAdapter(val context: Context?, val data: List<OrderList>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set by the host to receive button presses, always with the bound order: 1 for btn_cancel, 2
     * for btn_study, 3 for btn_play. Presses are dropped while it is null.
     */
    var onItemActionListener: ((action: Int, order: OrderList) -> Unit)? = null

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val order = data[position]
        val itemView = holder.itemView
        itemView.findViewById<AppCompatTextView>(R.id.tv_order_code).text = "订单编号：" + order.order_no
        // Every branch sets all three buttons because rows are recycled. A state outside 0 to 3
        // changes neither the label nor the buttons, so both keep whatever the previous binding
        // left.
        when (order.state) {
            0 -> { // 待付款
                itemView.findViewById<TextView>(R.id.tv_order_state).text = "待付款"
                itemView.findViewById<TextView>(R.id.btn_cancel).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.btn_study).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.btn_play).visibility = View.VISIBLE
            }

            1 -> { // 已支付
                itemView.findViewById<TextView>(R.id.tv_order_state).text = "已支付"
                itemView.findViewById<TextView>(R.id.btn_cancel).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.btn_study).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.btn_play).visibility = View.GONE
            }
            2 -> {
                itemView.findViewById<TextView>(R.id.tv_order_state).text = "已退款"
                itemView.findViewById<TextView>(R.id.btn_cancel).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.btn_study).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.btn_play).visibility = View.GONE
            }
            3 -> {
                itemView.findViewById<TextView>(R.id.tv_order_state).text = "已取消"
                itemView.findViewById<TextView>(R.id.btn_cancel).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.btn_study).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.btn_play).visibility = View.GONE
            }
        }
        itemView.findViewById<TextView>(R.id.tv_order_time).text = order.submit_time
        // For example, three items give "共3件商品", then two tabs and "合计:".
        itemView.findViewById<TextView>(R.id.tv_order_item_num).text = "共" + order.items.size + "件商品\t\t合计:"
        itemView.findViewById<TextView>(R.id.tv_order_price).text = "￥${order.rprice}"
        // A new layout manager and ItemOrderAdapter are created on each bind, so the nested list
        // always shows the current order.items.
        itemView.findViewById<RecyclerView>(R.id.item_rl_order).layoutManager = LinearLayoutManager(itemView.context)
        itemView.findViewById<RecyclerView>(R.id.item_rl_order).adapter = ItemOrderAdapter(itemView.context, order.items)
        // Returns the card's onTouchEvent result, so the nested list consumes the touch whenever
        // the card does, and the card's click listener fires.
        itemView.findViewById<RecyclerView>(R.id.item_rl_order).setOnTouchListener { _, event ->
            // 把触摸事件转交给条目根视图，以便触发条目的点击事件
            holder.itemView.onTouchEvent(event)
        }
        itemView.findViewById<AppCompatTextView>(R.id.btn_cancel).setOnClickListener {
            onItemActionListener?.invoke(1, order)
        }
        itemView.findViewById<AppCompatTextView>(R.id.btn_study).setOnClickListener {
            onItemActionListener?.invoke(2, order)
        }
        itemView.findViewById<AppCompatTextView>(R.id.btn_play).setOnClickListener {
            onItemActionListener?.invoke(3, order)
        }
        // Opens the detail screen with order_id, using the context passed to the adapter's
        // constructor.
        holder.itemView.setOnClickListener {
            OrderDetailActivity.start30(context, order.order_id)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(this.context).inflate(R.layout.item_order, parent, false)
        return OrderAdapter.ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
