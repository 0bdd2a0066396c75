/*
 * Shows the user's orders as five swipeable pages, one OrderFragment per status, under a tab
 * strip. The pager and the tab labels are matched by index. initView binds both, updateTabTitles
 * later rebuilds the labels with per-status counts, and onDestroy detaches the stored mediator.
 */
package com.welvozo.dnwx.ui.order.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.OrderStateCount
import com.welvozo.dnwx.ui.order.fragment.OrderFragment
import com.google.android.material.tabs.TabLayoutMediator

/**
 * OrderActivity
 * @Description 我的订单
 */
class OrderActivity : BaseActivity() {
    /**
     * This order fixes the page order and must stay in step with tabTitles, because both are read
     * by the same position.
     */
    private val fragments = arrayListOf<Fragment>(
        OrderFragment.newInstance(-1),
        OrderFragment.newInstance(0),
        OrderFragment.newInstance(1),
        OrderFragment.newInstance(3),
        OrderFragment.newInstance(2)
    )
    private val mAdapter by lazy { BaseFragmentAdapter2(this, fragments) }
    private var tabMediator: TabLayoutMediator? = null
    private var tabTitles = arrayListOf("全部","待付款","已付款","已取消", "已退款")

    override fun layoutId() = R.layout.activity_order

    override fun initToolBar() {
        findViewById<Toolbar>(R.id.toolbar).apply {
            this@OrderActivity.findViewById<TextView>(R.id.titleName).text = "我的订单"
            setNavigationOnClickListener { finish() }
            StatusBarHelper.setup(this@OrderActivity)
            StatusBarHelper.setupToolbar(this@OrderActivity, this)
        }
    }

    override fun initView() {
        findViewById<ViewPager2>(R.id.order_vp).apply {
            // With the limit equal to the tab count (5), every page stays alive once created, so
            // swiping back does not rebuild a fragment.
            offscreenPageLimit = tabTitles.size
            adapter = mAdapter
        }

        // The label lambda reads tabTitles when a tab is bound, so it uses whatever list the
        // property holds at that moment.
        tabMediator = TabLayoutMediator(findViewById(R.id.order_tab), findViewById(R.id.order_vp)) { tab, position ->
            tab.text = tabTitles[position]
        }.also {
            it.attach()
        }
    }



    override fun initData() {

    }

    override fun start() {

    }

    override fun initEvent() {

    }

    override fun onDestroy() {
        super.onDestroy()
        tabMediator?.detach()
    }

    /**
     * A count of zero keeps the bare label and any other count is appended in brackets. For
     * example, wait_pay = 3 gives 待付款(3), while paid = 0 gives 已付款. The entries follow the same
     * order as fragments.
     */
    fun updateTabTitles(bean : OrderStateCount) {
        tabTitles.clear()
         tabTitles = arrayListOf(
            if(bean.all == 0){
                "全部"
            }else{
                "全部"+"("+bean.all+")"
            },
             if(bean.wait_pay == 0){
                 "待付款"
             }else{
                 "待付款"+"("+bean.wait_pay+")"
             },
             if(bean.paid == 0){
                 "已付款"
             }else{
                 "已付款"+"("+bean.paid+")"
             },
             if(bean.cancel == 0){
                 "已取消"
             }else{
                 "已取消"+"("+bean.cancel+")"
             },
             if(bean.return_money == 0){
                 "已退款"
             }else{
                 "已退款"+"("+bean.return_money+")"
             }
        )
        // Attaching a new mediator fills the tabs again from the new tabTitles, which is how the
        // counts reach the screen.
        tabMediator = TabLayoutMediator(findViewById(R.id.order_tab), findViewById(R.id.order_vp)) { tab, position ->
            tab.text = tabTitles[position]
        }.also {
            it.attach()
        }
    }

    companion object{

        fun launch(context: Context?){
            // A null context starts nothing.
            context?.startActivity(Intent(context,OrderActivity::class.java))
        }
    }
}
