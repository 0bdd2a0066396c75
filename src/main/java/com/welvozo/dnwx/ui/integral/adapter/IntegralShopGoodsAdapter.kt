/*
 * Feeds a RecyclerView a constant number of goods rows; onCreateViewHolder inflates one row per
 * holder and no data, listener or state ever reaches the rows.
 */
package com.welvozo.dnwx.ui.integral.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R

/**
 * 积分商城商品; rows are inflated from item_integral_shop_goods and binding leaves each row as inflated.
 */
class IntegralShopGoodsAdapter(val context: Context?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Passing parent with attachToRoot false resolves the row's layout params against the
     * RecyclerView while leaving the actual attaching to RecyclerView itself.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_integral_shop_goods, parent, false))

    /**
     * Fixed at 4 whatever data exists, so the list always shows four identical rows.
     */
    override fun getItemCount(): Int = 4

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
