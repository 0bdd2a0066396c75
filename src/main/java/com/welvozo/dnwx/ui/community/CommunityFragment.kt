/*
 * Hosts four pages in a ViewPager2 whose tabs take their text from titles. The unread count is
 * loaded through CommunityPresenter on lazy load and whenever the fragment becomes visible again.
 * That count appears as a badge and as per-kind counts in the news tab labels. The post button
 * switches to the newest page and starts PostInvitationActivity through that page's launcher.
 * tabLabels is one mutable list: showNoticeNum rewrites it in place, and the news button hands it
 * on.
 */
package com.welvozo.dnwx.ui.community

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayoutMediator
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.NoticeNumBean
import com.welvozo.dnwx.ui.community.activity.CommunityNewsActivity
import com.welvozo.dnwx.ui.community.activity.PostInvitationActivity
import com.welvozo.dnwx.ui.community.contract.NoticeNumContract
import com.welvozo.dnwx.ui.community.fragment.ConcernFragment
import com.welvozo.dnwx.ui.community.fragment.HotFragment
import com.welvozo.dnwx.ui.community.fragment.NewestFragment
import com.welvozo.dnwx.ui.community.fragment.TabStyleListener
import com.welvozo.dnwx.ui.community.fragment.TopicFragment
import com.welvozo.dnwx.ui.community.mvp.presenter.CommunityPresenter
import kotlinx.android.synthetic.main.fragment_community.*

/**
 * 社区: hot, newest, followed and topic pages, the unread badge and the post button.
 */
class CommunityFragment : BaseFragment(), NoticeNumContract.View2 {

    companion object {
        fun getInstance(): CommunityFragment = CommunityFragment()
    }

    private val hotFragment = HotFragment.newInstance()
    private val newestFragment = NewestFragment.create()
    private val pages: List<Fragment> = listOf(
        hotFragment, newestFragment, ConcernFragment.createFragment(),
        TopicFragment.newInstance(TopicFragment.TYPE_TOPIC, null)
    )
    // Tab titles indexed by page position, so their order must match pages.
    private val titles = listOf("热门", "最新", "关注", "话题")
    // Base names of the four unread kinds, in the order showNoticeNum lists its counts: like,
    // comment, attention, collect.
    private val tabLabels = arrayListOf("点赞", "回复", "关注", "收藏")
    private val presenter by lazy { CommunityPresenter() }
    private val accessToken by Preference("access_token", "")
    // Kept so that onDestroy can detach it.
    private var tabMediator: TabLayoutMediator? = null

    override fun getLayoutId(): Int = R.layout.fragment_community

    override fun initView() {
        activity?.let { StatusBarHelper.setStatusBar(it) }
        activity?.let { StatusBarHelper.fitToolbar(it, toolbar) }
        presenter.attachView(this)
        community_vp.adapter = BaseFragmentAdapter2(this, pages)
        // Every page stays alive, so NewestFragment's launcher is registered before a post starts.
        community_vp.offscreenPageLimit = pages.size
        tabMediator = TabLayoutMediator(community_tab, community_vp) { tab, position ->
            tab.text = titles[position]
        }.also { it.attach() }
    }

    override fun initEvent() {
        community_tab.addOnTabSelectedListener(TabStyleListener())
        // The hot page's learn-more action jumps to the last page, which is the topic page.
        hotFragment.setOnLearnMoreListener { community_vp.currentItem = pages.size - 1 }
        btn_news.setOnClickListener { CommunityNewsActivity.launch(context, tabLabels) }
        btn_post.setOnClickListener {
            // A post from the hot or newest page starts in the plate shown there. The newest page
            // receives the result and shows the plate posted in.
            val plate = when (community_vp.currentItem) {
                0 -> hotFragment.selectedPlate
                1 -> newestFragment.getCurrentPlate()
                else -> null
            }
            val intent = Intent(context, PostInvitationActivity::class.java)
            // Without a plate, the NAME, ID and TYPE extras are left out entirely.
            if (plate != null) {
                intent.putExtra("NAME", plate.name)
                intent.putExtra("ID", plate.plate_id)
                intent.putExtra("TYPE", 0)
            }
            // The pager moves to the newest page before the launch. If that page's launcher is
            // null, nothing starts but the page still changes.
            community_vp.currentItem = 1
            newestFragment.sectionLauncher?.launch(intent)
        }
    }

    override fun lazyLoad() {
        loadNoticeNum()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            activity?.let { StatusBarHelper.setStatusBar(it) }
            loadNoticeNum()
        }
    }

    private fun loadNoticeNum() {
        // Without a stored access token, no request is made and the badge keeps its last state.
        if (accessToken.isNotEmpty()) presenter.loadNoticeNum()
    }

    // Above 99 the badge shows "...", at 0 it is hidden. The labels carry each kind's count.
    override fun showNoticeNum(bean: NoticeNumBean) {
        tv_notice_num.visibility = if (bean.sns_unread_count != 0) View.VISIBLE else View.GONE
        tv_notice_num.text = if (bean.sns_unread_count > 99) "..." else bean.sns_unread_count.toString()
        val info = bean.sns_unread_msg_info
        val counts = listOf(
            info.like_unread_count, info.comment_unread_count,
            info.attention_unread_count, info.collect_unread_count
        )
        for (i in counts.indices) {
            // Cutting at "(" drops the previous count. "点赞(3)" becomes "点赞"; a new count of 5 then
            // gives "点赞(5)", and a count of 0 leaves the bare name.
            val name = tabLabels[i].substringBefore("(")
            tabLabels[i] = if (counts[i] != 0) "$name(${counts[i]})" else name
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        // A failed load hides the badge, while the tab labels keep their last counts.
        tv_notice_num.visibility = View.GONE
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun onDestroy() {
        super.onDestroy()
        tabMediator?.detach()
        presenter.detachView()
    }
}
