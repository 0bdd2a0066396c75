/*
 * Lists the coupons passed in by launch and lets the user pick one or type a code. It then opens
 * ConfirmOrderActivity with that code and closes itself. The list travels as a Serializable extra
 * under "DATA", which initData reads back into coupons for the adapter.
 */
package com.welvozo.dnwx.ui.order.activity

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CouponList
import com.welvozo.dnwx.ui.mine.adapter.CouponAdapter

class OrderCouponActivity : BaseActivity() {
    private var coupons : ArrayList<CouponList>? = null
    /**
     * The adapter is built once, on first access, from whatever coupons holds then, with an empty
     * list when it is null.
     */
    private val mAdapter by lazy { CouponAdapter(this,coupons?: arrayListOf()) }

    override fun layoutId() = R.layout.activity_order_coupon

    override fun initToolBar() {
        findViewById<Toolbar>(R.id.toolbar).apply {
            this@OrderCouponActivity.findViewById<TextView>(R.id.titleName).text = "优惠券"
            setNavigationOnClickListener { finish() }
            StatusBarHelper.setup(this@OrderCouponActivity)
            StatusBarHelper.setupToolbar(this@OrderCouponActivity, this)
        }
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rl_order_coupon).apply {
            layoutManager = LinearLayoutManager(this@OrderCouponActivity)
            adapter = mAdapter
        }
    }

    override fun initData() {
        // Both checks guard the cast: with no intent or no "DATA" extra, coupons stays null.
        if(null != intent && null != intent.getSerializableExtra("DATA")){
             coupons = intent.getSerializableExtra("DATA") as ArrayList<CouponList>
        }
    }

    override fun start() {

    }

    override fun initEvent() {
        // Tapping a coupon forwards its code, and finish removes this screen so going back does
        // not return to it.
        mAdapter.setItemClickListener {
            ConfirmOrderActivity.startWithCoupon(this,it.code)
            this.finish()
        }
        findViewById<AppCompatButton>(R.id.btn_define).setOnClickListener {
            // Only an empty field is rejected, with a toast asking for a coupon code. Any other
            // text, spaces included, is sent as typed.
            if(findViewById<EditText>(R.id.edit_code).text.isNotEmpty()){
                ConfirmOrderActivity.startWithCoupon(this,findViewById<EditText>(R.id.edit_code).text.toString())
                this.finish()
            }else{
                ToastUtils.show("请输入优惠券编码")
            }
        }
    }

    companion object {
        fun launch(context: Context?,data : ArrayList<CouponList>) {
            val intent = Intent(context, OrderCouponActivity::class.java)
            // The key must match the one initData reads.
            intent.putExtra("DATA",data)
            context?.startActivity(intent)
        }
    }
}
