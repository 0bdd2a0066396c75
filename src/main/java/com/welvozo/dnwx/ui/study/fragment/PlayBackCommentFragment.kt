/*
 * Lists the comments of one playback node with pull-to-refresh, paging and deletion. nodeId starts
 * from the "NodeId" argument and is replaced whenever a node is posted on the RxBus tag
 * "lb_detail", which reloads the first page. Results come back through the CommentView callbacks:
 * showComments replaces the list, setLoadMore appends to it, and freshEmpty, setLoadComplete and
 * showError end or switch off paging. Each change to comments is followed by an adapter notify
 * call.
 */
package com.welvozo.dnwx.ui.study.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welletec.baselibs.view.dialog.BaseDialog
import com.easefun.polyv.livecloudclass.modules.bean.ChapterList
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.BackCommentList
import com.welvozo.dnwx.ui.study.adapter.BackCommentAdapter
import com.welvozo.dnwx.ui.study.contract.CommentContract
import com.welvozo.dnwx.ui.study.mvp.presenter.BackCommentPresenter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_play_back_comment.*

/**
 * 回播评论
 */
class PlayBackCommentFragment : BaseFragment() ,CommentContract.CommentView{
    /**
     * 节点id
     */
    private var nodeId = ""
    private val comments = ArrayList<BackCommentList>()

    private val mAdapter by lazy {
        BackCommentAdapter(context, comments)
    }

    private val presenter: BackCommentPresenter by lazy {
        BackCommentPresenter()
    }

    companion object Factory {
        fun newInstance(node_id: String): PlayBackCommentFragment {
            val fragment = PlayBackCommentFragment()
            val bundle = Bundle().apply {
                putString("NodeId", node_id)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
    /**
     * 删除评论成功
     */
    override fun onCommentSuccess(msg: String) {
        // Runs after a delete succeeds; the row removed is the one the adapter holds as selected,
        // and an emptied list then shows the empty view.
        mAdapter.removeSelectedItem()
        if (mAdapter.data.isEmpty()) mLayoutStatusView?.showEmpty()
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        // Also closes the dialog opened when a deletion is confirmed.
        dismissLoadingDialog()
    }

    override fun freshEmpty() {
        // Paging stays off until showComments turns it back on.
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        // Always asks for page 1 of the current node, showing the loading view first.
        presenter.requestComments(nodeId, 1)
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun setLoadMore(bean: List<BackCommentList>) {
        // Inserted rows start at the old size: with 10 comments and 5 new ones, rows 10 to 14 are
        // announced.
        val start = comments.size
        comments.addAll(bean)
        mAdapter.notifyItemRangeInserted(start, bean.size)
    }

    override fun showComments(bean: List<BackCommentList>) {
        // Re-enables paging that freshEmpty or showError may have turned off.
        refreshLayout.setEnableLoadMore(true)
        comments.clear()
        comments.addAll(bean)
        mAdapter.notifyDataSetChanged()
    }

    override fun initEvent() {
        this.refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
              presenter.requestComments(nodeId, 1)
            }
        })

        this.refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // Passes null instead of a page number; which page follows is left to the
                // presenter.
                presenter.requestComments(nodeId, null)
            }
        })

        mAdapter.deleteListener = {
            BaseDialog.show(childFragmentManager, "是否删除该评论").setOnConfirmListener {
                showLoadingDialog()
                presenter.deleteComments(arrayListOf(it))
            }
        }

        // Node changes from the chapter list arrive here; lazyLoad then shows loading and fetches
        // page 1 for the new node.
        RxBus.getDefault().subscribe(this,"lb_detail",object: RxBus.EventListener<ChapterList>{
            override fun onEvent(list: ChapterList) {
                nodeId = list.node_id
                lazyLoad()
            }

        })

        // Listens to plain String events; only "comment" triggers a refresh of page 1.
        RxBus.getDefault().subscribe(this,object: RxBus.EventListener<String>{
            override fun onEvent(s: String) {
               if(s == "comment")presenter.requestComments(nodeId, 1)
            }
        })
    }

    override fun initView() {
        arguments?.getString("NodeId")?.let { nodeId = it }
        presenter.attachView(this)
        mLayoutStatusView = multiply
        rl_comment.layoutManager = LinearLayoutManager(context)
        rl_comment.adapter = mAdapter
    }

    override fun showError(msg: String, errorCode: Int) {
        refreshLayout.setEnableLoadMore(false)
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(this, msg)
        }
    }

    override fun showLoading() {

    }

    override fun onDestroy() {
        // Drops both RxBus subscriptions before the fragment is torn down.
        RxBus.getDefault().unregister(this)
        super.onDestroy()
        presenter.detachView()
    }


    override fun getLayoutId(): Int = R.layout.fragment_play_back_comment
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
