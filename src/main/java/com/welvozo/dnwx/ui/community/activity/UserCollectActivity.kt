/*
 * Shows the user's collected posts in a refreshable, pageable list and sends each row action to a
 * presenter, which reports back through the View2 callbacks. initData attaches the presenter.
 * initEvent wires refresh, load-more and row clicks, and initView installs the adapter and a
 * result launcher. start then shows the loading state and asks for page 1. A row click stores the
 * row index in position, and sometimes studentId or postId, before it fires a request, and the
 * matching callback later edits that row. Those fields are the shared state that links a request
 * to its reply. Results from the detail and user screens started here are merged back into the
 * list in place.
 */
package com.welvozo.dnwx.ui.community.activity

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.InvitationList
import com.welvozo.dnwx.bean.ResultInvitationBean
import com.welvozo.dnwx.ui.community.adapter.InvitationAdapter
import com.welvozo.dnwx.ui.community.contract.InvitationCollectContract
import com.welvozo.dnwx.ui.community.mvp.presenter.UserCollectPresenter
import com.app.utils.UriUtils as ViewUtils
import com.welvozo.dnwx.view.popwindow.InvitationReportPopup
import com.welvozo.dnwx.view.popwindow.SharePopup
import com.welvozo.dnwx.wxapi.WeChatHelper
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_user_collect.*

class UserCollectActivity : BaseActivity(), InvitationCollectContract.View2 {

    // Set in initView and used by the detail and user-profile branches of the row click; launch is
    // skipped if it is still null.
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    // Read from stored preferences under "user_id", with an empty string when nothing is stored.
    private val userId: String by Preference("user_id", "")

    // Backing list handed to the adapter; every insert, removal and field change below is followed
    // by a matching adapter notify call.
    private val invitations = ArrayList<InvitationList>()

    private val mAdapter by lazy {
        InvitationAdapter(this, invitations, userId)
    }

    private val presenter by lazy {
        UserCollectPresenter()
    }

    // Post chosen for reporting, kept until the report type popup returns in showDictionaries.
    private var postId = ""

    // Index of the last clicked row, which the like, unlike, remove and delete callbacks read to
    // find the row to change.
    private var position = 0

    // Author id of the last follow or unfollow request; the follow callbacks update every row by
    // this author.
    private var studentId = ""

    override fun initData() {
        mLayoutStatusView = multiple
        // The presenter must be attached before start or any event handler issues a request.
        presenter.attachView(this)
    }

    override fun initEvent() {
        refreshLayout.setOnRefreshListener(OnRefreshListener {
            // Page 1 reloads the list from the beginning.
            presenter.requestCollectedPosts(1)
        })
        refreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
            // Null lets the presenter pick the next page for load-more.
            presenter.requestCollectedPosts(null)
        })
        mAdapter.setOnItemClick { view, pos, index, it ->
            showLoadingDialog()
            position = pos
            val map = hashMapOf<String, Any?>()
            when (index) {
                // The row is removed only when the callback reports success, using the position
                // saved above.
                1 -> presenter.requestCancelCollect(it.post_id)
                2 -> {
                    map["post_id"] = it.post_id
                    presenter.requestLike(JsonUtils.toRequestBody(map))
                }
                3 -> {
                    map["post_id"] = it.post_id
                    presenter.requestCancelLike(JsonUtils.toRequestBody(map))
                }
                4 -> {
                    // Saved so that every post by the same author can have its follow state set,
                    // not only the clicked row.
                    studentId = it.student_id
                    map["id"] = it.student_id
                    presenter.requestFollow(JsonUtils.toRequestBody(map))
                }
                5 -> {
                    studentId = it.student_id
                    map["id"] = it.student_id
                    presenter.requestCancelFollow(JsonUtils.toRequestBody(map))
                }
                6 -> {
                    val create = SharePopup.create(this, modeType = 0, user_id = it.student_id)
                    dismissLoadingDialog()
                    create.show(refreshLayout, Gravity.BOTTOM, 0, 0)
                    // Handles the choice made in the share popup: 0 reloads page 1, 8 shares, 2
                    // deletes and 3 starts a report.
                    create.clickListener = { s ->
                        when (s) {
                            0 -> presenter.requestCollectedPosts(1)
                            8 -> {
                                // Sharing runs only for posts whose state is 1; any other state
                                // shows a tip toast instead.
                                if (it.state == 1) {
                                    val title = it.title ?: it.content ?: ""
                                    val subtitle = it.title ?: it.content ?: ""
                                    // The thumbnail is a square bitmap of the clicked row view,
                                    // with both sides set to the view's width.
                                    val thumb = ViewUtils.createViewBitmap(view, view.width, view.width)
                                    WeChatHelper.shareMiniProgram(
                                        this, title, subtitle, thumb,
                                        "pages/community/pages/postDetail?post_id=${it.post_id}"
                                    )
                                } else {
                                    ToastUtils.showMessage(resources.getString(R.string.invitation_share_tip))
                                }
                            }
                            2 -> {
                                showLoadingDialog()
                                val m = hashMapOf<String, Any?>()
                                m["post_id"] = it.post_id
                                presenter.requestDeletePost(JsonUtils.toRequestBody(m))
                            }
                            3 -> {
                                showLoadingDialog()
                                // Kept in a field because the report is sent later, after the
                                // report type list arrives in showDictionaries.
                                postId = it.post_id
                                presenter.requestReportTypes()
                            }
                        }
                    }
                }
                7 -> {
                    dismissLoadingDialog()
                    val intent = Intent(
                        this, InvitationDetailActivity::class.java
                    )
                    intent.putExtra("POST_ID", it.post_id)
                    // Started through the launcher so that the resultCode 101 branch in initView
                    // can sync changes made on the detail screen.
                    resultLauncher?.launch(intent)
                }
                8 -> {
                    dismissLoadingDialog()
                    val intent =
                        Intent(this, CommunityUserActivity::class.java)
                    intent.putExtra("ID", it.student_id)
                    resultLauncher?.launch(intent)
                }
            }
        }
    }

    override fun initToolBar() {
        val title = findViewById<TextView>(R.id.titleName)
        title.text = "收藏列表"
        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.config.applyTo(this)
        StatusBarHelper.config.applyToolbar(this, toolbar)
    }

    override fun initView() {
        rl_content.layoutManager = LinearLayoutManager(this)
        rl_content.adapter = mAdapter
        // Must be registered here, during setup, so the launcher exists before any row click tries
        // to use it.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                // Result 101 carries a ResultInvitationBean under "DATA" with the post's latest
                // collect, like, comment and follow state.
                101 -> {
                    val data = result.data?.getSerializableExtra("DATA")
                    if (data != null) {
                        val resultInvitationBean = data as ResultInvitationBean
                        for (position in invitations.indices) {
                            if (invitations[position].post_id == resultInvitationBean.post_id) {
                                // An uncollected post leaves this list. Breaking right after
                                // removeAt keeps the loop from reading past the shortened list.
                                if (!resultInvitationBean.is_collect) {
                                    invitations.removeAt(position)
                                    mAdapter.notifyItemRemoved(position)
                                    if (invitations.isEmpty()) {
                                        mLayoutStatusView?.showEmpty()
                                    }
                                    break
                                } else {
                                    invitations[position].is_collect = resultInvitationBean.is_collect
                                    invitations[position].is_like = resultInvitationBean.is_like
                                    invitations[position].like_count = resultInvitationBean.like_count
                                    invitations[position].comment_count =
                                        resultInvitationBean.comment_count
                                    mAdapter.notifyItemChanged(position, mAdapter.payloadKey)
                                }
                            }
                            // This runs for every row, so every post by the same author gets the
                            // new follow state, not only the returned post.
                            if (invitations[position].student_id == resultInvitationBean.student_id) {
                                invitations[position].is_attention = resultInvitationBean.is_attention
                                mAdapter.notifyItemChanged(position, mAdapter.payloadKey)
                            }
                        }
                    }
                }
                104 -> {
                    // Result 104 carries the new follow flag and the user id, and every row by
                    // that user is updated.
                    val isAttention = result.data?.getBooleanExtra("DATA", false)
                    val userId = result.data?.getStringExtra("USER_ID")
                    if (isAttention != null && userId != null) {
                        for (position in invitations.indices) {
                            if (invitations[position].student_id == userId) {
                                invitations[position].is_attention = isAttention
                                mAdapter.notifyItemChanged(position, mAdapter.payloadKey)
                            }
                        }
                    }
                }
            }
        }
    }

    // An empty result turns off load-more so that no further page is requested.
    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    // Replaces the whole list, as after a page-1 load, and turns load-more back on.
    override fun showInvitations(beans: List<InvitationList>) {
        refreshLayout.setEnableLoadMore(true)
        invitations.clear()
        invitations.addAll(beans)
        mAdapter.notifyDataSetChanged()
    }

    override fun showError(msg: String, errorCode: Int) {
        refreshLayout.setEnableLoadMore(false)
        // ERROR_1004 shows the no-network view without a toast; any other code shows the error
        // view plus the message.
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showMessage(msg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    // New rows are appended after the old end. For example, with 10 rows and 5 new ones, notify
    // inserts rows 10 to 14.
    override fun setLoadMore(beans: List<InvitationList>) {
        val start = invitations.size
        invitations.addAll(beans)
        mAdapter.notifyItemRangeInserted(start, beans.size)
    }


    // Initial load: shows the loading view, then requests page 1; dismissLoading later switches to
    // the content view.
    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.requestCollectedPosts(1)
    }

    // Clears the like on the row at position and lowers its count by one; it relies on position
    // still pointing at the clicked row.
    override fun hideRefresh() {
        ToastUtils.dismissToast()
        mAdapter.data[position].is_like = false
        mAdapter.data[position].like_count = mAdapter.data[position].like_count - 1
        mAdapter.notifyItemChanged(position, mAdapter.payloadKey)
    }

    // Removes the row at position and shows the empty view if that was the last one.
    override fun showLoadMoreEnd() {
        ToastUtils.dismissToast()
        invitations.removeAt(position)
        mAdapter.notifyItemRemoved(position)
        if (invitations.isEmpty()) {
            mLayoutStatusView?.showEmpty()
        }
    }

    override fun stopRefreshing() {
        ToastUtils.showSuccess("举报成功")
    }

    // Removes the row at position after a success toast, but unlike showLoadMoreEnd it does not
    // check for an empty list.
    override fun showLoadMoreFailed() {
        ToastUtils.showSuccess("删除成功")
        invitations.removeAt(position)
        mAdapter.notifyItemRemoved(position)
    }

    // Marks the row at position as liked and raises its count by one. For example, a like count of
    // 4 becomes 5.
    override fun showRetry() {
        ToastUtils.showSuccess("点赞成功")
        mAdapter.data[position].is_like = true
        mAdapter.data[position].like_count = mAdapter.data[position].like_count + 1
        mAdapter.notifyItemChanged(position, mAdapter.payloadKey)
    }

    override fun layoutId(): Int {
        return R.layout.activity_user_collect
    }

    // Sets the follow flag on every row whose author equals studentId, so one follow updates all
    // of that author's posts.
    override fun showProgress() {
        for (index in mAdapter.data.indices) {
            if (mAdapter.data[index].student_id == studentId) {
                mAdapter.data[index].is_attention = true
                mAdapter.notifyItemChanged(index, mAdapter.payloadKey)
            }
        }
    }

    // Clears the follow flag on every row by studentId.
    override fun hideProgress() {
        for (index in mAdapter.data.indices) {
            if (mAdapter.data[index].student_id == studentId) {
                mAdapter.data[index].is_attention = false
                mAdapter.notifyItemChanged(index, mAdapter.payloadKey)
            }
        }
    }

    override fun showLoading() {

    }

    override fun showDictionaries(beans: List<DictionaryBean>) {
        val pop = InvitationReportPopup.create(this, beans)
        pop.show(refreshLayout, Gravity.BOTTOM, 0, 0)
        // The chosen report type comes back as the callback argument and is sent together with the
        // saved postId.
        pop.cancelCallback = {
            showLoadingDialog()
            val map = hashMapOf<String, Any?>()
            map["post_id"] = postId
            map["report_type"] = it
            presenter.requestReport(JsonUtils.toRequestBody(map))
        }
    }

    // Ends every loading indicator at once: the status view, the refresh and load-more animations,
    // and the dialog.
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        dismissLoadingDialog()
    }

    companion object {

        /**
         * A null context does nothing, because of the safe call.
         */
        fun launch(context: Context?) {
            context?.startActivity(Intent(context, UserCollectActivity::class.java))
        }
    }

}
