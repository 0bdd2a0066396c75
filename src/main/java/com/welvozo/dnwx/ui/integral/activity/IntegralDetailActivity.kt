/*
 * Points detail screen that pairs a three-page ViewPager2 with a TabLayout. The titles and
 * fragments lists line up by index, so tab i is labelled titles[i] and shows fragments[i].
 * initView sets the pager adapter first and then attaches the mediator that builds the tabs.
 */
package com.welvozo.dnwx.ui.integral.activity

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
import com.welvozo.dnwx.ui.integral.fragment.IntegralDetailFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class IntegralDetailActivity : BaseActivity() {

    /**
     * Keep this list the same length as fragments, since the mediator reads titles[position] for
     * every page position.
     */
    private var titles = arrayListOf("全部", "收入", "支出")
    /**
     * These are three separate instances built with no arguments, so the pages differ only by
     * their position.
     */
    private val fragments = arrayListOf<Fragment>(
        IntegralDetailFragment.newInstance(),
        IntegralDetailFragment.newInstance(),
        IntegralDetailFragment.newInstance()
    )
    /**
     * The mediator is kept in a field so it can still be reached after initView attaches it.
     */
    private var tabLayoutMediator: TabLayoutMediator? = null

    private val mAdapterDelegate = lazy { BaseFragmentAdapter2(this,fragments) }
    private val mAdapter by mAdapterDelegate

    companion object {
        fun start(context: Context?) {
            context?.let {
                it.startActivity(Intent(context, IntegralDetailActivity::class.java))
            }
        }
    }

    override fun start() {}

    override fun layoutId() = R.layout.activity_integral_detail

    override fun initToolBar() {
        findViewById<TextView>(R.id.titleName).text = "积分明细"
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            this.finish()
        }
        StatusBarHelper.immersive(this)
        StatusBarHelper.fitToolbar(this, findViewById<Toolbar>(R.id.toolbar))
    }

    override fun initData() {

    }

    override fun initView() {
        // The adapter must be set before attach(), because TabLayoutMediator throws
        // IllegalStateException when the ViewPager2 has no adapter.
        findViewById<ViewPager2>(R.id.vp_content).adapter = mAdapter
        tabLayoutMediator = TabLayoutMediator(
            findViewById<TabLayout>(R.id.tabLayout),
            findViewById<ViewPager2>(R.id.vp_content)
        ){ tab,position->
            tab.text = titles[position]
        }
        tabLayoutMediator?.attach()
    }

    override fun initEvent() {}
}
