/*
 * Shows one tab of a news screen, where the tab number from the "type" argument picks one of four
 * presenter loaders and one of four empty-state stubs. lazyLoad and pull-to-refresh ask for page
 * 1, while load-more passes null. The presenter reports back through NewsContract.View2: showNews
 * replaces the list, setLoadMore appends to it, and freshEmpty shows the empty view.
 * setLoadComplete and showError stop further paging, and dismissLoading ends both spinners.
 * initView must run before lazyLoad, because it reads tabType, attaches the presenter and creates
 * the adapter.
 */
package com.welvozo.dnwx.ui.community.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.base.BaseFragment2
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.NewsBean
import com.welvozo.dnwx.bean.NewsList
import com.welvozo.dnwx.ui.community.activity.CommunityNewsActivity
import com.welvozo.dnwx.ui.community.adapter.CommunityNewsAdapter
import com.welvozo.dnwx.ui.community.contract.NewsContract
import com.welvozo.dnwx.ui.community.mvp.presenter.NewsPresenter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 消息页
 */
@Suppress("UNREACHABLE_CODE")
class CommunityNewsFragment :
    BaseFragment2(),
    NewsContract.View2 {

    /**
     * Expected to be 0 to 3, for like, comment, concern and collect. Any other value makes every
     * when below do nothing.
     */
    private var tabType: Int = 0

    /**
     * Each empty view stays null until its ViewStub is inflated for the first time.
     */
    private var likeEmptyView: View? = null

    private var commentEmptyView: View? = null

    private var concernEmptyView: View? = null

    private var collectEmptyView: View? = null

    private val newsList: ArrayList<NewsList> = ArrayList()

    /**
     * The adapter is created lazily, so it receives tabType only after initView has read it from
     * the arguments.
     */
    private val mAdapter: CommunityNewsAdapter by lazy {
        CommunityNewsAdapter(context, newsList, tabType)
    }

    private val presenter: NewsPresenter by lazy {
        NewsPresenter()
    }

    companion object {
        //新建实例，供外界调动
        fun newInstance(tabType: Int): CommunityNewsFragment {
            // The tab number is stored under "type", which is the key initView reads back.
            val fragment = CommunityNewsFragment()
            val bundle = Bundle()
            bundle.putInt("type", tabType)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Finishes both refresh and load-more, because either one may have started the request.
     */
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        dismissLoadingDialog()
    }

    override fun freshEmpty() {
        // Load-more is switched off, so an empty tab cannot be paged further.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        when (tabType) {
            // After a ViewStub is inflated it is removed from the layout, so later lookups return
            // null and the else branch only shows the view again.
            0 -> if (requireView().findViewById<ViewStub>(R.id.like_empty_view) != null) {
                likeEmptyView = requireView().findViewById<ViewStub>(R.id.like_empty_view).inflate()
            } else {
                likeEmptyView?.visibility = View.VISIBLE
            }
            1 -> if (requireView().findViewById<ViewStub>(R.id.comment_empty_view) != null) {
                commentEmptyView = requireView().findViewById<ViewStub>(R.id.comment_empty_view).inflate()
            } else {
                commentEmptyView?.visibility = View.VISIBLE
            }
            2 -> if (requireView().findViewById<ViewStub>(R.id.concern_empty_view) != null) {
                concernEmptyView = requireView().findViewById<ViewStub>(R.id.concern_empty_view).inflate()
            } else {
                concernEmptyView?.visibility = View.VISIBLE
            }
            3 -> if (requireView().findViewById<ViewStub>(R.id.collect_empty_view) != null) {
                collectEmptyView = requireView().findViewById<ViewStub>(R.id.collect_empty_view).inflate()
            } else {
                collectEmptyView?.visibility = View.VISIBLE
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_community_news
    }

    override fun initEvent() {
        // A refresh restarts from page 1, and showNews then replaces the whole list.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            when (tabType) {
                0 -> presenter.loadLikeNews(1)
                1 -> presenter.loadCommentNews(1)
                2 -> presenter.loadConcernNews(1)
                3 -> presenter.loadCollectNews(1)
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            when (tabType) {
                // Load-more passes null rather than a page number.
                0 -> presenter.loadLikeNews(null)
                1 -> presenter.loadCommentNews(null)
                2 -> presenter.loadConcernNews(null)
                3 -> presenter.loadCollectNews(null)
            }
        }
    }

    override fun initView() {
        arguments?.apply {
            // getInt returns 0 when "type" is missing, so the fragment then behaves as the like
            // tab.
            tabType = getInt("type")
        }
        mLayoutStatusView = requireView().findViewById(R.id.multiple)
        // Attached here and detached only in onDestroy.
        presenter.attachView(this)
        requireView().findViewById<RecyclerView>(R.id.rl_news).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rl_news).adapter = mAdapter
    }

    override fun lazyLoad() {
        // Shows the loading state, which dismissLoading later replaces with the content.
        mLayoutStatusView?.showLoading()
        when (tabType) {
            0 -> presenter.loadLikeNews(1)
            1 -> presenter.loadCommentNews(1)
            2 -> presenter.loadConcernNews(1)
            3 -> presenter.loadCollectNews(1)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setLoadComplete() {
        // Stops load-more and marks the list as having no more data.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
    }

    override fun setLoadMore(bean: List<NewsList>) {
        newsList.addAll(bean)
        // The insert starts at the old size. For example, 10 items plus 5 new ones gives size 15,
        // so 5 rows are inserted from index 10.
        mAdapter.notifyItemRangeInserted(newsList.size - bean.size, bean.size)
    }

    /**
     * Paging is disabled on any error. ERROR_1004 shows the no-network state without a toast,
     * while every other code shows the error state and toasts msg.
     */
    override fun showError(msg: String, errorCode: Int) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(msg)
        }
    }

    override fun showLoading() {}

    /**
     * Casts the host to CommunityNewsActivity, which throws if the fragment sits in another
     * activity, and passes re_read_count for this tab's count.
     */
    override fun showNews(bean: NewsBean) {
        (activity as CommunityNewsActivity).updateTabCounts(tabType, bean.re_read_count)
        when (tabType) {
            0 -> likeEmptyView?.visibility = View.GONE
            1 -> commentEmptyView?.visibility = View.GONE
            2 -> concernEmptyView?.visibility = View.GONE
            3 -> collectEmptyView?.visibility = View.GONE
        }

        // A null or empty list leaves the current items and load-more setting unchanged.
        if (bean.list != null && bean.list.isNotEmpty()
        ) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
            // Clear, add, then a full notify, because the new list may differ in length and order
            // from the old one.
            newsList.clear()
            newsList.addAll(bean.list)
            mAdapter.notifyDataSetChanged()
        }
    }

}
