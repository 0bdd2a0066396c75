/*
 * Sets up a coupon screen's toolbar with a fixed title, a back arrow that finishes the activity,
 * and status bar handling through StatusBarHelper. It also declares coupon and goods adapters,
 * while its data, view and event hooks have empty bodies.
 */
package com.welvozo.dnwx.ui.integral.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.integral.adapter.IntegralShopCouponAdapter
import com.welvozo.dnwx.ui.integral.adapter.IntegralShopGoodsAdapter

/**
 * 超值优惠券
 */
class IntegralProductActivity : BaseActivity() {


    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, IntegralProductActivity::class.java))
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_integral_product
    }


    override fun initToolBar() {
        findViewById<TextView>(R.id.titleName).text = "超值优惠券"
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        StatusBarHelper.setup(this)
        StatusBarHelper
            .fitToolbar(this, findViewById<Toolbar>(R.id.toolbar))
    }

    override fun start() {

    }


    override fun initData() {

    }

    /**
     * Lazy, so the adapter is only constructed when first read, using this activity as its
     * context.
     */
    private val mCouponAdapter by lazy {
        IntegralShopCouponAdapter(this)
    }

    private val mGoodsAdapter by lazy {
        IntegralShopGoodsAdapter(this)
    }

    override fun initView() {

    }

    override fun initEvent() {

    }
}
