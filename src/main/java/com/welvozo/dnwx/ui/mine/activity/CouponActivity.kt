/*
 * Shows the coupons screen as four tabs, each a CouponFragment built with status index 0 to 3,
 * paged by a ViewPager and labelled by a TabLayout. The titles and fragments lists are parallel:
 * page i pairs titles[i] with newInstance(i), so reordering one list without the other mislabels
 * tabs. The adapter is built lazily when initView first reads it. The companion start opens the
 * screen from a Context.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.base.BaseFragmentAdapter
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.mine.fragment.CouponFragment
import com.google.android.material.tabs.TabLayout

/**
 * 优惠券页面
 */
class CouponActivity : BaseActivity() {

    private val titles =  arrayListOf("未使用","已使用","已作废","已过期")
    /**
     * All four fragments are created with the activity itself, before any page is shown.
     */
    private val fragments = arrayListOf<Fragment>(CouponFragment.newInstance(0),CouponFragment.newInstance(1),CouponFragment.newInstance(2),CouponFragment.newInstance(3))

    private val mAdapter by lazy {
        BaseFragmentAdapter(supportFragmentManager,fragments,titles)
    }
    override fun layoutId(): Int = R.layout.activity_coupon

    override fun initToolBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val titleName = findViewById<TextView>(R.id.titleName)
        titleName.text ="优惠券"
        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.immersive(this)
        StatusBarHelper.setPaddingTop(this, toolbar)
    }

    override fun initData() {
    }

    override fun initView() {

        // With the limit equal to the page count (4), pages already created stay alive while the
        // user moves between tabs.
        findViewById<ViewPager>(R.id.coupon_vp).offscreenPageLimit = titles.size
        findViewById<ViewPager>(R.id.coupon_vp).adapter = mAdapter
        // The tabs are built from the pager's adapter page titles, so this runs after the adapter
        // is set.
        findViewById<TabLayout>(R.id.coupon_tab).setupWithViewPager(findViewById<ViewPager>(R.id.coupon_vp))
    }

    override fun start() {
    }

    override fun initEvent() {

    }

    companion object {

        fun start(context: Context?) {
            // A null context makes this a no-op and nothing is launched.
            context?.apply {
                val intent = Intent(this, CouponActivity::class.java)
                startActivity(intent)
            }
        }
    }
}
