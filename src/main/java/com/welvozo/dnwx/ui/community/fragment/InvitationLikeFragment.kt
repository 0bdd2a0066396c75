/*
 * Shows a paged list of users for one user id and lets the viewer open a user's page or follow and
 * unfollow them. InvitationLikePresenter does the loading and answers through the View2 callbacks,
 * which replace the list, append to it or end it. The click handler sets clickedPosition, and the
 * follow callbacks and the user-page result both update the row at that index. The presenter is
 * attached in initView and detached in onDestroy.
 */
package com.welvozo.dnwx.ui.community.fragment

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseFragment2
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.AuthorBean
import com.welvozo.dnwx.bean.AuthorList
import com.welvozo.dnwx.ui.community.activity.CommunityUserActivity
import com.welvozo.dnwx.ui.community.activity.InvitationDetailActivity
import com.welvozo.dnwx.ui.community.adapter.ConcernUserAdapter
import com.welvozo.dnwx.ui.community.contract.AuthorDetailContract
import com.welvozo.dnwx.ui.community.mvp.presenter.InvitationLikePresenter
import kotlinx.android.synthetic.main.fragment_invitation_like.*

/**
 * 功能：点赞
 */
class InvitationLikeFragment : BaseFragment2(), AuthorDetailContract.View2 {

    companion object {
        /**
         * The id is kept in userId and passed to every followAuthor call.
         */
        fun newInstance(id: String): InvitationLikeFragment {
            return InvitationLikeFragment().apply { userId = id }
        }
    }

    private var launcher: ActivityResultLauncher<Intent>? = null

    private var totalCount = 0
    // Index of the last tapped row, so it must be set before any follow request or page launch.
    private var clickedPosition = 0
    private var userId = ""
    // Same list the adapter shows; it is changed in place and the adapter is then notified.
    private val users = ArrayList<AuthorList>()

    private val loadedList = ArrayList<AuthorList>()
    private val mAdapter by lazy { ConcernUserAdapter(context, users) }
    private val presenter: InvitationLikePresenter by lazy {
        InvitationLikePresenter()
    }

    override fun getLayoutId() = R.layout.fragment_invitation_like

    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        // lazyLoad and refresh pass 1, while load-more passes null.
        presenter.followAuthor(userId, 1)
    }

    override fun initEvent() {
        refreshLayout.setOnLoadMoreListener {
            // 加载更多
            presenter.followAuthor(userId, null)
        }
        mAdapter.onItemClick = { action, position, bean ->
            clickedPosition = position
            when (action) {
                0 -> {
                    // 查看用户主页
                    val intent = Intent(context, CommunityUserActivity::class.java)
                    intent.putExtra("ID", bean.id)
                    launcher?.launch(intent)
                }
                1 -> {
                    // 关注或取消关注
                    showLoadingDialog()
                    val map = HashMap<String, Any>()
                    map["id"] = bean.id
                    // A followed user gets requestAuthor and an unfollowed one gets
                    // requestAuthorPosts; hideProgress or showProgress then updates the tapped
                    // row.
                    if (bean.is_attention) {
                        presenter.requestAuthor(JsonUtils.serialize(map))
                    } else {
                        presenter.requestAuthorPosts(JsonUtils.serialize(map))
                    }
                }
            }
        }
    }

    override fun initView() {
        presenter.attachView(this)
        mLayoutStatusView = multiple
        rl_content.run {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Only result code 104 carries follow state back from the user page; other results
            // leave the list unchanged.
            if (it.resultCode == 104) {
                // 成功接收
                // 重置关注状态
                val follow = it.data?.getBooleanExtra("DATA", false)
                val toUserId = it.data?.getStringExtra("USER_ID")
                val fansNum = it.data?.getIntExtra("FANS_NUM", 0)
                if (follow != null && toUserId != null) {
                    // The size and id check skips stale updates, for example clickedPosition 5
                    // after a refresh left only 3 users.
                    if (clickedPosition < users.size && users[clickedPosition].id == toUserId) {
                        // 更新粉丝数量
                        users[clickedPosition].attention_count = fansNum ?: 0
                        users[clickedPosition].is_attention = follow ?: false
                        // 更新当前的选中目标
                        mAdapter.notifyItemChanged(clickedPosition, mAdapter.payloadType)
                    }
                }
            }
        }
    }

    fun refresh() {
        // Clears the state set by setLoadComplete so load-more can fire again.
        refreshLayout.resetNoMoreData()
        presenter.followAuthor(userId, 1)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun showLoading() {
    }

    override fun showError(msg: String, errorCode: Int) {
        refreshLayout.setEnableLoadMore(false)
        // ERROR_1004 shows the no-network view without a toast; any other code shows the error
        // view and a toast.
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showError(msg)
        }
    }

    override fun showAuthor(bean: AuthorBean) {
        // The total goes to the host's tab, so the host must be InvitationDetailActivity or the
        // cast fails. An empty or null list leaves the current users in place.
        totalCount = bean.count
        (activity as InvitationDetailActivity).updateTabCount(this, totalCount)
        if (!bean.list.isNullOrEmpty()) {
            // 清除缓存
            refreshLayout.setEnableLoadMore(true)
            users.clear()
            users.addAll(bean.list)
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun dismissLoading() {
        // Ends both refresh and load-more, whichever is running, and closes the dialog opened by a
        // follow tap.
        mLayoutStatusView?.showContent()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        dismissLoadingDialog()
    }

    override fun setLoadMore(bean: List<AuthorList>) {
        loadedList.clear()
        loadedList.addAll(bean)
        // The inserted range starts at the old size: with 20 users and 10 new ones, rows 20 to 29
        // are announced.
        users.addAll(bean)
        // 更新数据
        mAdapter.notifyItemRangeInserted(users.size - bean.size, bean.size)
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    // After an unfollow, the row's count drops by one and it is marked not followed; payloadType
    // asks the adapter for a partial rebind.
    override fun hideProgress() {
        ToastUtils.showMessage()
        (mAdapter.data[clickedPosition] as AuthorList).attention_count = (mAdapter.data[clickedPosition] as AuthorList).attention_count - 1
        (mAdapter.data[clickedPosition] as AuthorList).is_attention = false
        mAdapter.notifyItemChanged(clickedPosition, mAdapter.payloadType)
    }

    // Mirrors hideProgress: the count rises by one, for example from 7 to 8, and the row is marked
    // followed.
    override fun showProgress() {
        ToastUtils.showSuccess("关注成功")
        (mAdapter.data[clickedPosition] as AuthorList).attention_count = (mAdapter.data[clickedPosition] as AuthorList).attention_count + 1
        (mAdapter.data[clickedPosition] as AuthorList).is_attention = true
        mAdapter.notifyItemChanged(clickedPosition, mAdapter.payloadType)
    }
}
