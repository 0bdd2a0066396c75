/*
 * Shows four message pages in a ViewPager2 with a tab strip whose labels come from the string list
 * passed to launch. launch stores the list under DATA, initData copies it into tabTitles, and
 * initView binds the adapter and a TabLayoutMediator that reads each tab label from tabTitles by
 * position. updateTabCounts rewrites one label and attaches a new mediator so the strip shows the
 * new text.
 */
package com.welvozo.dnwx.ui.community.activity

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.community.fragment.CommunityNewsFragment
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.activity_community_news.*

class CommunityNewsActivity : BaseActivity() {
    companion object Launcher {
        /**
         * A null context means no activity is started.
         */
        fun launch(context: Context?,tabs:ArrayList<String>) {
            val intent = Intent(context, CommunityNewsActivity::class.java)
            intent.putExtra("DATA",tabs)
            context?.startActivity(intent)
        }
    }

    // Page i is built with newInstance(i), and the same i indexes its tabTitles entry and its
    // updateTabCounts case, so DATA needs at least four titles.
    private val fragments: ArrayList<Fragment> =
        arrayListOf(
            CommunityNewsFragment.newInstance(0),
            CommunityNewsFragment.newInstance( 1),
            CommunityNewsFragment.newInstance( 2),
            CommunityNewsFragment.newInstance( 3),
        )
    private val mAdapter: BaseFragmentAdapter2 by lazy {
        BaseFragmentAdapter2(this, fragments)
    }
    private var tabMediator: TabLayoutMediator? = null
    private var tabTitles = ArrayList<String>()
    override fun initView() {
        // Taken from the titles list as it stands when initView runs.
        news_vp.offscreenPageLimit = tabTitles.size
        news_vp.adapter = mAdapter
        tabMediator = TabLayoutMediator(news_tab, news_vp) { tab, position ->
            tab.text = tabTitles[position]
        }
        tabMediator?.attach()
    }
    // Index 1 with count 3 gives "回复(3)", and count 0 gives just "回复". An index outside 0..3
    // changes no title but still re-attaches a mediator.
    fun updateTabCounts(index: Int, count: Int) {
        when (index) {
            0 -> tabTitles[0] = "点赞${if (count > 0) "($count)" else ""}"
            1 -> tabTitles[1] = "回复${if (count > 0) "($count)" else ""}"
            2 -> tabTitles[2] = "关注${if (count > 0) "($count)" else ""}"
            3 -> tabTitles[3] = "收藏${if (count > 0) "($count)" else ""}"
        }
        // A new mediator is attached so the tab labels are read again from tabTitles.
        tabMediator = TabLayoutMediator(news_tab, news_vp) { tab, position ->
            tab.text = tabTitles[position]
        }
        tabMediator?.attach()
    }

    override fun initData() {
        // A missing DATA extra adds nothing, leaving the list empty.
        tabTitles?.addAll(intent.getStringArrayListExtra("DATA") ?: arrayListOf())
    }

    override fun initToolBar() {
        titleName.text = "消息通知"
        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.setLightStatusbar(this)
        StatusBarHelper.computeUsableHeight(this, toolbar)
    }

    override fun initEvent() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_community_news
    }
    override fun start() {
    }
}
