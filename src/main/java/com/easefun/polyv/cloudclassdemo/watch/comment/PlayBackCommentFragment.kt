/*
 * Shows a refreshable, pageable list of playback comments for one node id. A BackCommentPresenter
 * loads the comments and reports back through the CommentContract.CommentView methods.
 * Pull-to-refresh, load-more and two RxBus events (a "lb_detail" chapter change and a "comment"
 * string) all end in presenter.loadComments with the current nodeId. Results go into the comments
 * list, which the adapter holds by reference, so every change to that list is followed by a notify
 * call. initView attaches the presenter and wires the RecyclerView, and onDestroy unregisters from
 * RxBus and then detaches the presenter.
 */
package com.easefun.polyv.cloudclassdemo.watch.comment

import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.CommonUtils
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.net.exception.ErrorCode as ErrorCodes
import com.welletec.baselibs.utils.rxbus.RxBus
import com.easefun.polyv.cloudclassdemo.R
import com.easefun.polyv.cloudclassdemo.bean.BackCommentList
import com.easefun.polyv.cloudclassdemo.bean.ChapterList
import com.easefun.polyv.cloudclassdemo.watch.comment.adapter.BackCommentAdapter
import com.easefun.polyv.cloudclassdemo.watch.comment.mvp.contract.CommentContract
import com.easefun.polyv.cloudclassdemo.watch.comment.mvp.presenter.BackCommentPresenter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_play_back_comment.*

class PlayBackCommentFragment : BaseFragment(), CommentContract.CommentView {
    // Backing list handed to the adapter; showComments replaces its contents and appendComments
    // extends it.
    private val comments = ArrayList<BackCommentList>()
    private val mAdapter: BackCommentAdapter by lazy {
        BackCommentAdapter(context, comments)
    }

    private val presenter: BackCommentPresenter by lazy {
        BackCommentPresenter()
    }

    companion object {
        /**
         * Lives in the companion object, so one value is shared by every instance of this
         * fragment. newInstance sets it before constructing, and a "lb_detail" event overwrites
         * it.
         */
        private var nodeId = ""
        fun newInstance(node_id: String): PlayBackCommentFragment {
            nodeId = node_id
            return PlayBackCommentFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_play_back_comment
    }

    override fun finishRefresh() {
        refreshLayout.closeHeaderOrFooter()
    }

    override fun initListener() {
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // A refresh always asks for page 1.
                presenter.loadComments(nodeId, 1)
            }

        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                // Load-more passes null instead of a page number.
                presenter.loadComments(nodeId, null)
            }
        })
        //刷新数据
        RxBus.getInstance().subscribe(this, "lb_detail", object : RxBus.Callback<ChapterList>() {
            override fun onEvent(list: ChapterList) {
                nodeId = list.node_id
                loadData()
            }
        })
        RxBus.getInstance().subscribe(this, object : RxBus.Callback<String>() {
            override fun onEvent(s: String?) {
                // Every String posted on the bus reaches this callback, but only "comment" reloads
                // page 1.
                if (s == "comment") {
                    presenter.loadComments(nodeId, 1)
                }
            }
        })

    }

    override fun initView() {
        presenter.attachView(this)
        multipleStatusView = multiply
        rl_comment.setLayoutManager(LinearLayoutManager(context))
        rl_comment.setAdapter(mAdapter)
    }

    override fun loadData() {
        multipleStatusView?.showLoading()
        presenter.loadComments(nodeId, 1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Unregistering first stops bus events from calling the presenter after it has been
        // detached below.
        RxBus.getInstance().unregister(this)
        super.onDestroy()
        presenter.detachView()
    }

    override fun showError(msg: String, errorCode: Int) {
        // After a failure, load-more stays off until showComments turns it back on.
        refreshLayout.setEnableLoadMore(false)
        // A network error shows only the no-network view, while any other code shows the error
        // view plus a toast with msg.
        if (errorCode == ErrorCodes.NETWORK_ERROR) {
            multipleStatusView?.showNoNetwork()
        } else {
            multipleStatusView?.showError()
            CommonUtils.showToast(this, msg)
        }
    }

    override fun hideLoading() {
        multipleStatusView?.showContent()
        // Both the refresh and the load-more indicators are closed, because this is reached from
        // either path.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun showComments(bean: MutableList<BackCommentList>) {
        refreshLayout.setEnableLoadMore(true)
        // Replaces the whole list, so the full notifyDataSetChanged is needed here.
        comments.clear()
        comments.addAll(bean)
        mAdapter.notifyDataSetChanged()
    }

    override fun showEmptyState() {
        refreshLayout.setEnableLoadMore(false)
        multipleStatusView?.showEmpty()
    }

    override fun detachView() {

    }

    override fun appendComments(bean: MutableList<BackCommentList>) {
        // For example, with 10 comments and 5 new ones the size becomes 15, and the insert is
        // reported at 10 with a count of 5.
        comments.addAll(bean)
        // the adapter shares this list, so the new range starts at the old size
        mAdapter.notifyItemRangeInserted(comments.size - bean.size, bean.size)
    }

}
