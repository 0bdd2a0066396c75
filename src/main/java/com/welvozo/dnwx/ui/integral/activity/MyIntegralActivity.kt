/*
 * A hub screen for points. The toolbar's right image opens IntegralExplainActivity, and two lists
 * are wired to lazily created adapters. Each of five buttons opens its own screen: sign-in, lucky
 * draw, exchange records, points detail and the points shop. start and initData are empty here, so
 * no loading happens in this class before the lists are shown.
 */
package com.welvozo.dnwx.ui.integral.activity

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.integral.adapter.MyIntegralTaskAdapter
import com.welvozo.dnwx.ui.integral.adapter.MyIntegralWeekAdapter
import kotlinx.android.synthetic.main.activity_my_integral.*

class MyIntegralActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_my_integral
    }

    companion object {
        fun launch(context: Context?) {
            context?.startActivity(Intent(context, MyIntegralActivity::class.java))
        }
    }

    // Both adapters are built on first access, which happens in initView when they are attached to
    // their RecyclerViews.
    private val mWeekAdapter by lazy { MyIntegralWeekAdapter(this) }
    private val mTaskAdapter by lazy { MyIntegralTaskAdapter(this) }

    override fun start() {
    }

    override fun initToolBar() {
        titleName.text = "我的积分"
        // ContextCompat resolves the drawable with the activity's theme across API levels.
        rightImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_integral_explain))
        toolbar.setNavigationOnClickListener {
            finish()
        }
        rightImg.setOnClickListener {
            IntegralExplainActivity.start(this)
        }
        StatusBarHelper.Config.setStatusBar(this)
        StatusBarHelper.Config.setToolbar(this, toolbar)
    }

    override fun initView() {
        // A seven-column grid places the week adapter's items seven to a row, for example items 0
        // to 6 in the first row and item 7 starting the second.
        rl_week.layoutManager = GridLayoutManager(this, 7)
        rl_week.adapter = mWeekAdapter
        rl_task.layoutManager = LinearLayoutManager(this)
        rl_task.adapter = mTaskAdapter
    }

    override fun initData() {

    }

    override fun initEvent() {
        btn_sign_in.setOnClickListener {
            SignInActivity.launch(this)
        }
        btn_luck_draw.setOnClickListener {
            LuckDrawActivity.launch(this)
        }
        btn_exchange.setOnClickListener {
            //兑换记录
            ExchangeRecordActivity.start(this)
        }
        btn_detail.setOnClickListener {
            //积分明细
            IntegralDetailActivity.start(this)
        }
        btn_shop.setOnClickListener {
            //积分商城
            IntegralShopActivity.start(this)
        }
    }
}
