/*
 * Builds the points shop screen. The toolbar gets a fixed title, a finishing back arrow and
 * StatusBarHelper setup, and initView binds two RecyclerViews, one for coupons and one for goods,
 * each a two-column grid. Both adapters are lazy and take only this activity, so the items they
 * show come from the adapters themselves. initData and initEvent have empty bodies.
 */
package com.welvozo.dnwx.ui.integral.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.integral.adapter.IntegralShopCouponAdapter
import com.welvozo.dnwx.ui.integral.adapter.IntegralShopGoodsAdapter

/**
 * 积分商城列表
 */
class IntegralShopActivity : BaseActivity() {


    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, IntegralShopActivity::class.java))
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_integral_shop
    }


    override fun initToolBar() {
        findViewById<TextView>(R.id.titleName).text = "积分商城"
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
     * Created at its first read in initView, not when the activity is constructed.
     */
    private val mCouponAdapter by lazy {
        IntegralShopCouponAdapter(this)
    }

    private val mGoodsAdapter by lazy {
        IntegralShopGoodsAdapter(this)
    }

    override fun initView() {
        // Span count 2 lays items out two per row. For example, five coupons fill three rows, and
        // the last row holds one cell.
        findViewById<RecyclerView>(R.id.rl_coupon).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rl_coupon).adapter = mCouponAdapter

        findViewById<RecyclerView>(R.id.rl_goods).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rl_goods).adapter = mGoodsAdapter
    }

    override fun initEvent() {

    }
}
