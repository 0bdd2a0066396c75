/*
 * Shows a list of coupons and reports a tap only on coupons whose state is 0. Each row displays
 * the discount value, the scope, the name and the validity period. For state 0 the row shows a use
 * label, plus an extra image when the end time is close. States 1 to 3 replace the label with a
 * drawable background and empty text.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CouponList
import com.app.utils.TimeUtils
import kotlinx.android.synthetic.main.item_coupon.view.*

// 优惠券
class CouponAdapter(
    val context: Context?,
    val data: List<CouponList>,
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Set from outside and invoked only for coupons whose state is 0.
    private var itemClickListener:((CouponList) -> Unit)?=null

    /**
     * 设置item点击监听
     * @param listener Function1<CouponList, Unit>?
     */
    fun setItemClickListener(listener:((CouponList) -> Unit)?){
        this.itemClickListener=listener
    }

    fun getItemClickListener(): ((CouponList) -> Unit)? {
        return itemClickListener
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int {
       return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val coupon = data[position]

        holder.itemView.apply {

            // With type 1, reduce_amount is shown as-is. Any other type shows reduce_discount
            // followed by the 折 suffix.
            tv_discount.text = if (coupon.type == 1){
                coupon.reduce_amount
            }else{
                "${coupon.reduce_discount}折"

            }
            // Any range other than 1 or 2, including unexpected values, gets the category text.
            tv_coupon_type.text = when(coupon.range) {
                1 -> "全场产品通用"
                2 -> "指定产品使用"
                else -> "指定产品类目使用"
            }
            tv_coupon_explain.text = coupon.name
            // Takes the first ten characters of each timestamp and joins them with '-'.
            tv_coupon_time.text = "有效期："+coupon.start_time.substring(0, 10) + '-' + coupon.end_time.substring(0, 10)

            // A state outside 0–3 matches no branch, so the recycled row keeps whatever label and
            // image it had before.
            when(coupon.state){
                0->{
                    tv_coupon_state.background = null
                    tv_coupon_state.text = "立即使用"
                    // If the end time cannot be parsed, the image visibility is left as the
                    // recycled row had it.
                    if (TimeUtils.parseDateToMillis(coupon.end_time) != null) {
                        // For example, an end time 100000000 ms from now is within 259200000 ms,
                        // so the image shows. A negative difference, meaning the end time has
                        // already passed, also shows it.
                        if ((TimeUtils.parseDateToMillis(coupon.end_time)!!-System.currentTimeMillis())<=259200000){
                            coupon_state_img.visibility = View.VISIBLE
                        }else {
                            coupon_state_img.visibility = View.GONE
                        }
                    }

                }
                1->{
                    coupon_state_img.visibility = View.GONE
                    tv_coupon_state.background = ContextCompat.getDrawable(context, R.drawable.ic_coupon_use)
                    tv_coupon_state.text = ""
                }
                2->{
                    coupon_state_img.visibility = View.GONE
                    tv_coupon_state.background = ContextCompat.getDrawable(context, R.drawable.ic_coupon_cancel)
                    tv_coupon_state.text = ""
                }
                3->{
                    coupon_state_img.visibility = View.GONE
                    tv_coupon_state.background = ContextCompat.getDrawable(context, R.drawable.ic_coupon_expire)
                    tv_coupon_state.text = ""
                }
            }
        }

        // Taps on coupons in states 1–3 are ignored.
        holder.itemView.setOnClickListener {
            if (coupon.state==0){
                itemClickListener?.invoke(coupon)
            }
        }

    }

    // The row is inflated without attaching it, so RecyclerView can add it itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false)
        return ViewHolder(layout)
    }
}
