/*
 * Shows a user's replies in a refreshable, paged list and lets a reply be deleted after a
 * confirmation dialog. The user id comes from the arguments, and the fragment attaches itself to a
 * UserReplyPresenter. It asks the presenter for data with likeReply on first load, pull-to-refresh
 * and load-more. Callbacks such as showReplies and setLoadMore replace or append to the shared
 * replies list that backs the adapter.
 */
package com.welvozo.dnwx.ui.community.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseFragment2
import com.welletec.baselibs.livedata.UserInfoLiveData
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.ReplyList
import com.welvozo.dnwx.ui.community.contract.ReplyListContract
import com.welvozo.dnwx.ui.community.adapter.UserReplyAdapter
import com.welvozo.dnwx.ui.community.mvp.presenter.UserReplyPresenter
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_user_reply.*

class UserReplyFragment : BaseFragment2(), ReplyListContract.View2 {

  companion object {
    /**
     * Stores userId under the "Id" key that initView reads back; a null id is stored as null.
     */
    fun newInstance(userId: String?): UserReplyFragment {
      val args = Bundle()
      val fragment = UserReplyFragment()
      args.putString("Id", userId)
      fragment.arguments = args
      return fragment
    }
  }

  private var userId: String? = null
  private val replies: ArrayList<ReplyList> = arrayListOf()
  // The adapter wraps this same replies list, so every change to replies must be followed by a
  // notify call to show up.
  private val mAdapter by lazy { UserReplyAdapter(context, replies) }
  private val presenter by lazy { UserReplyPresenter() }
  // Row chosen for deletion; stays -1 until a delete is confirmed.
  private var selectedPosition = -1
  override fun getLayoutId(): Int {
    return R.layout.fragment_user_reply
  }

  override fun initView() {
    arguments?.getString("Id")?.run {
      userId = this
    }
    mLayoutStatusView = multiple
    presenter.attachView(this)
    rl_content.layoutManager = LinearLayoutManager(context)
    rl_content.adapter = mAdapter
  }

  override fun lazyLoad() {
    mLayoutStatusView?.showLoading()
    // First load and pull-to-refresh pass 1 as the second argument, while load-more passes null.
    presenter.likeReply(userId, 1)
  }

  override fun initEvent() {
    refreshLayout.setOnRefreshListener(OnRefreshListener {
      presenter.likeReply(userId, 1)
    })
    refreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
      presenter.likeReply(userId, null)
    })

    mAdapter.onDeleteListener = { select, bean ->
      BaseDialog.show(childFragmentManager, "是否删除该评论")
          .setOnConfirmListener {
            showLoadingDialog()
            // Set before the request so that hideLoadingView later removes this same row.
            selectedPosition = select
            val data = HashMap<String, Any>()
            data["comment_id"] = bean.id
            presenter.requestReplies(JsonUtils.encode(data))
          }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter.detachView()
  }

  // Captured when the fragment is created; onResume compares it with the current value to spot a
  // changed head photo.
  private var headPhoto = UserInfoLiveData.value?.head_photo

  override fun onResume() {
    super.onResume()
    if (headPhoto != UserInfoLiveData.value?.head_photo) {
      // Only a list with no userId is redrawn, and headPhoto is updated so that the next resume
      // does not redraw again.
      if (null == userId) {
        headPhoto = UserInfoLiveData.value?.head_photo
        mAdapter.notifyDataSetChanged()
      }
    }
  }

  override fun showLoading() {
  }

  override fun setLoadComplete() {
    refreshLayout.finishLoadMoreWithNoMoreData()
  }

  override fun setLoadMore(list: List<ReplyList>) {
    // The inserted range starts at the old size: with 10 rows and 5 new ones, positions 10 to 14
    // are notified.
    val start = replies.size
    replies.addAll(list)
    mAdapter.notifyItemRangeInserted(start, list.size)
  }

  override fun showError(msg: String, errorCode: Int) {
    // Load-more stays off after an error until showReplies turns it back on.
    refreshLayout.setEnableLoadMore(false)
    if (errorCode == ErrorCode.ERROR_1004) {
      mLayoutStatusView?.showNoNetwork()
    } else {
      mLayoutStatusView?.showError()
      ToastUtils.showWarnMessage(msg)
    }
  }

  override fun showReplies(list: List<ReplyList>) {
    refreshLayout.setEnableLoadMore(true)
    replies.clear()
    replies.addAll(list)
    mAdapter.notifyDataSetChanged()
  }

  override fun dismissLoading() {
    mLayoutStatusView?.showContent()
    // Ends both the refresh and the load-more animations, whichever one is running.
    refreshLayout.finishRefresh()
    refreshLayout.finishLoadMore()
    dismissLoadingDialog()
  }

  override fun freshEmpty() {
    refreshLayout.setEnableLoadMore(false)
    mLayoutStatusView?.showEmpty()
  }

  override fun hideLoadingView() {
    // When the last row goes, the empty state is shown instead of a blank list.
    replies.removeAt(selectedPosition)
    mAdapter.notifyItemRemoved(selectedPosition)
    if (replies.isEmpty()) {
      mLayoutStatusView?.showEmpty()
    }
  }
}
