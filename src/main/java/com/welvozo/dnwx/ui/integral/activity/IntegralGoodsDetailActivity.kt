/*
 * Opens a product-detail screen that only sets the toolbar title and lets the back arrow finish
 * the activity. Every other lifecycle hook has an empty body, so the layout's own content is all
 * the user sees.
 */
package com.welvozo.dnwx.ui.integral.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.welletec.baselibs.base.BaseActivity
import com.welvozo.dnwx.R

/**
 * 积分商品详情
 */
class IntegralGoodsDetailActivity : BaseActivity() {
    companion object {
        /**
         * A null context makes the safe call skip the launch silently.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, IntegralGoodsDetailActivity::class.java))
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_integral_goods_detail
    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.titleName).text = "商品详情"
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
    }

    override fun start() {

    }

    override fun initData() {

    }

    override fun initView() {

    }

    override fun initEvent() {

    }
}
