/*
 * Shows a horizontal list of hot topics above a tab strip and ViewPager2 that hold one page per
 * plate. Both lazyLoad and pull-to-refresh ask the presenter for topics and plates, and the
 * presenter answers through showHotTopics, showPlates, dismissLoading and showError. showPlates
 * rebuilds the tabs and pages from plates whose is_show is set. The page callback writes
 * currentPosition, which selectedPlate reads and which a later reload uses to restore the page.
 * The presenter is attached in initView and detached in onDestroy, along with the tab mediator.
 */
package com.welvozo.dnwx.ui.community.fragment

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.welletec.baselibs.base.BaseFragment2
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CommunityPlateBean
import com.welvozo.dnwx.bean.HotTopicList
import com.welvozo.dnwx.ui.community.activity.SelectSectionActivity
import com.welvozo.dnwx.ui.community.adapter.HotTopicAdapter
import com.welvozo.dnwx.ui.community.contract.CommunityPlateContract
import com.welvozo.dnwx.ui.community.mvp.presenter.HotPresenter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.fragment_hot.*

class HotFragment :
    BaseFragment2(),
    CommunityPlateContract.View2 {

    private var listener: HotFragmentCallback? = null
    private val topicList: ArrayList<HotTopicList> = ArrayList()
    // The adapter is built lazily around the same topicList instance, so refilling that list and
    // notifying is enough to redraw it.
    private val mHotAdapter by lazy { HotTopicAdapter(context, topicList) }
    private val plateList: ArrayList<CommunityPlateBean> = ArrayList()
    private var tabTitles: ArrayList<String> = ArrayList()
    private val pageFragments = ArrayList<Fragment>()
    // The adapter keeps a reference to pageFragments, which showPlates empties and refills before
    // setting the adapter on the pager again.
    private val mAdapter: BaseFragmentAdapter2 by lazy {
        BaseFragmentAdapter2(this, pageFragments)
    }

    private val presenter by lazy { HotPresenter() }

    private var tabLayoutMediator: TabLayoutMediator? = null

    /**
     * 获取当前选中的板块，板块列表为空时返回 null
     * Tabs are made only for shown plates, so the tab position indexes those.
     */
    val selectedPlate: CommunityPlateBean?
        get() = plateList.filter { it.is_show }.getOrNull(currentPosition)

    fun setOnLearnMoreListener(listener: HotFragmentCallback) {
        this.listener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_hot
    }

    override fun initView() {
        presenter.attachView(this)
        mLayoutStatusView = multiple

        rl_hot_topic.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rl_hot_topic.adapter = mHotAdapter
        hot_vp.isUserInputEnabled = true
    }

    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        presenter.loadHotTopics()
        presenter.loadPlates()
    }

    override fun initEvent() {
        btn_learn_more.setOnClickListener { listener?.onLearnMore() }

        hot_tab.addOnTabSelectedListener(TabStyleListener())

        hot_vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPosition = position
            }
        })

        refreshLayout.setOnRefreshListener {
            presenter.loadHotTopics()
            presenter.loadPlates()
        }

        btn_section.setOnClickListener {
            SelectSectionActivity.launch(context, plateList)
        }
    }

    fun interface HotFragmentCallback {
        fun onLearnMore()
    }

    // Index among shown plates only, kept across reloads so a refresh can return to the same page.
    private var currentPosition: Int = 0

    // Left empty because lazyLoad already shows the loading state on the status view.
    override fun showLoading() {

    }

    // Ends both the status view's loading state and the refresh spinner, so a pull-to-refresh
    // stops in the same call.
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        refreshLayout.finishRefresh()
    }

    override fun showError(msg: String, errorCode: Int) {
        // A network failure gets its own status view and no toast; any other code shows the
        // generic error view plus the message.
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(msg)
        }
    }

    override fun showHotTopics(bean: List<HotTopicList>) {
        // An empty result leaves the earlier topics on screen instead of clearing them.
        if (bean.isNotEmpty()) {
            topicList.clear()
            topicList.addAll(bean)
            mHotAdapter.notifyDataSetChanged()
        }
    }

    override fun showPlates(bean: List<CommunityPlateBean>) {
        // plateList keeps every plate, hidden ones included, because the section picker receives
        // the full list.
        plateList.clear()
        plateList.addAll(bean)
        tabTitles.clear()
        pageFragments.clear()
        // Titles and pages are added together only for shown plates, so tabTitles[i] always labels
        // pageFragments[i].
        bean.forEach {
            if (it.is_show) {
                tabTitles.add(it.name)
                pageFragments.add(InvitationFragment.create(it.plate_id, InvitationFragment.HOT))
            }
        }
        hot_vp.adapter = mAdapter
        // The mediator reads each tab's label from tabTitles at the tab's position, so it must be
        // created after the lists are filled.
        tabLayoutMediator = TabLayoutMediator(hot_tab, hot_vp) { tab, position -> tab.text = tabTitles[position] }
        tabLayoutMediator?.attach()
        // Setting the limit to the page count keeps every plate page alive instead of rebuilding
        // pages while swiping.
        hot_vp.offscreenPageLimit = pageFragments.size
        // Falls back to the first page when the old position no longer exists; for example,
        // position 3 with 2 pages gives 0, while position 1 with 2 pages stays 1.
        hot_vp.currentItem = if (currentPosition > pageFragments.size - 1) 0 else currentPosition
    }

    override fun onDestroy() {
        super.onDestroy()
        tabLayoutMediator?.detach()
        presenter.detachView()
    }

    companion object {
        fun newInstance(): HotFragment {
            return HotFragment()
        }
    }

    /**
     * Tab样式监听器
     */
    class TabStyleListener : TabLayout.OnTabSelectedListener {
        /**
         * The selected tab is redrawn bold at 18dp. The label is trimmed and rebuilt from plain
         * text, so earlier spans are replaced rather than stacked.
         */
        override fun onTabSelected(tab: TabLayout.Tab?) {
            if (tab != null && tab.text != null) {
                val tabTitle = tab.text.toString().trim()
                val ss = SpannableString(tabTitle)
                ss.setSpan(StyleSpan(Typeface.BOLD), 0, tabTitle.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)//加粗
                ss.setSpan(AbsoluteSizeSpan(18, true), 0, tabTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)//设置字体大小（true表示单位是dp）
                tab.text = ss
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {

        }

        /**
         * An unselected tab goes back to normal weight at 16dp, so only one tab appears emphasised
         * at a time.
         */
        override fun onTabUnselected(tab: TabLayout.Tab?) {
            if (tab != null && tab.text != null) {
                val tabTitle = tab.text.toString().trim()
                val ss = SpannableString(tabTitle)
                ss.setSpan(StyleSpan(Typeface.NORMAL), 0, tabTitle.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)//常规
                ss.setSpan(AbsoluteSizeSpan(16, true), 0, tabTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)//设置字体大小（true表示单位是dp）
                tab.text = ss
            }
        }

    }
}
