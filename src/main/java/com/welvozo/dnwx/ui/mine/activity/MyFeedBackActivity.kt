/*
 * Shows the user's submitted feedback as a paged list with pull-to-refresh and load-more, acting
 * as the view for MyFeedBackPresenter. initData attaches the presenter, initEvent wires the
 * refresh and load-more listeners, initView binds the list, and start() shows the loading state
 * and requests page 1. The presenter calls back with a first page, appended pages, an end-of-data
 * signal, an empty result or an error, and each of these changes the shared feedBacks list or the
 * status view.
 */
package com.welvozo.dnwx.ui.mine.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.StatusBarHelper
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.MyFeedBackList
import com.welvozo.dnwx.ui.mine.adapter.FeedBackAdapter
import com.welvozo.dnwx.ui.mine.contract.FeedbackListContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.MyFeedBackPresenter
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_feed_back.*

class MyFeedBackActivity : BaseActivity(), FeedbackListContract.View2 {

    companion object Starter {

        // 只要传入context即可启动
        fun launch(context: Context?) {
            context?.startActivity(Intent(context, MyFeedBackActivity::class.java))
        }
    }

    // Backing list handed to the adapter; it is changed in place and never reassigned, so the
    // adapter keeps rendering this same instance.
    private val feedBacks = ArrayList<MyFeedBackList>()
    private val mAdapter: FeedBackAdapter by lazy { FeedBackAdapter(this, feedBacks) }
    private val presenter: MyFeedBackPresenter by lazy { MyFeedBackPresenter() }

    override fun showFeedbackList(bean: List<MyFeedBackList>) {
        // A fresh first page turns load-more back on, since freshEmpty and showError switch it
        // off.
        refreshLayout.setEnableLoadMore(true)
        feedBacks.clear()
        feedBacks.addAll(bean)
        mAdapter.notifyDataSetChanged()
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun setLoadMore(bean: List<MyFeedBackList>) {
        feedBacks.addAll(bean)
        // The start index comes from the size after appending; for example, 10 existing plus 5 new
        // gives 15 - 5 = 10, so positions 10 to 14 are inserted.
        mAdapter.notifyItemRangeInserted(feedBacks.size - bean.size, bean.size)
    }

    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    override fun showError(msg: String, errorCode: Int) {
        refreshLayout.setEnableLoadMore(false)
        // A network error shows the no-network page without a toast, while other errors show the
        // error page and the message.
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(this, msg)
        }
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun layoutId() =R.layout.activity_feed_back

    override fun initData() {
        presenter.attachView(this)
        mLayoutStatusView = multiple
    }

    override fun initEvent() {
        // Refresh requests page 1 explicitly, while load-more passes null instead of a page
        // number.
        refreshLayout.setOnRefreshListener(OnRefreshListener { presenter.requestFeedbackPage(1) })

        refreshLayout.setOnLoadMoreListener(OnLoadMoreListener { presenter.requestFeedbackPage(null) })
    }

    override fun initToolBar() {
        titleName.text = "我的反馈"
        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.setStatusBarColor(this)
        StatusBarHelper.fitToolbar(this, toolbar)
    }

    override fun initView() {
        rl_feed_back.layoutManager = LinearLayoutManager(this)
        rl_feed_back.adapter = mAdapter
    }

    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.requestFeedbackPage(1)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

}
