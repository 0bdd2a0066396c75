/*
 * Shows a paged list of liked posts for one user, or for the current user when no id is passed,
 * and keeps that list in step with unlike actions. onCreate registers the detail-screen launcher,
 * and initView reads the arguments, attaches the presenter and binds the adapter. lazyLoad and
 * pull-to-refresh call presenter.cancelLike with 1, and load-more calls it with null. The
 * LikeListContract.View2 callbacks then replace, append, empty or error the list. The last clicked
 * row's index in position is shared by the direct unlike path (hideRefresh) and by the
 * detail-result path, and both remove that row.
 */
package com.welvozo.dnwx.ui.community.fragment

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseFragment2
import com.welletec.baselibs.livedata.UserInfoLiveData
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.LikeList
import com.welvozo.dnwx.bean.ResultInvitationBean
import com.welvozo.dnwx.ui.community.activity.InvitationDetailActivity
import com.welvozo.dnwx.ui.community.adapter.UserLikeAdapter
import com.welvozo.dnwx.ui.community.contract.LikeListContract
import com.welvozo.dnwx.ui.community.mvp.presenter.UserLikePresenter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_user_like.*

/**
 * 用户点赞列表 fragment
 */
class UserLikeFragment : BaseFragment2(), LikeListContract.View2 {
    private var userName: String = ""
    private var userId: String? = null//没有这个字段，表示查看自己
    private var userImg: String = ""
    private val likeList = arrayListOf<LikeList>()
    private val mAdapter: UserLikeAdapter by lazy {
        // Lazy, so userName, userImg and the own-list flag (userId == null) are captured on first
        // access; the arguments must be read before anything touches mAdapter.
        UserLikeAdapter(context, likeList, userName, userImg, userId == null)
    }
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    // Index of the last clicked row; the removals in hideRefresh and in the activity-result
    // callback both use it.
    private var position: Int = 0
    private val presenter: UserLikePresenter by lazy {
        UserLikePresenter()
    }

    companion object Factory {
        /**
         * A null id is stored as a null string, so getString returns null in initView and userId
         * stays null.
         */
        fun newInstance(id: String?, userName: String, userImg: String?): UserLikeFragment {
            val args = Bundle()
            val fragment = UserLikeFragment()
            args.putString("UserName", userName)
            args.putString("Id",id)
            args.putString("UserImg", userImg)
            fragment.arguments = args
            return fragment
        }
    }

    override fun showLoading() {

    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        dismissLoadingDialog()
    }

    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    override fun initEvent() {
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Refresh passes 1, the same call lazyLoad makes, so showLikes then replaces the
                // whole list.
                presenter.cancelLike(userId, 1)
            }
        })
        refreshLayout.setOnLoadMoreListener(object :OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                presenter.cancelLike(userId, null)
            }
        })
        // The click kind picks the action: 0 sends an unlike request with a loading dialog, 1
        // opens the post detail, and any other value is ignored.
        mAdapter.onItemClick = { it, position, info ->
            this.position = position
            when (it) {
                0 -> {
                    showLoadingDialog()
                    val map = HashMap<String, Any?>()
                    map["post_id"] = info.post_id
                    // The body is a JSON object holding only post_id.
                    presenter.requestLikes(JsonUtils.toJson(map))
                }
                1 -> {
                    val intent = Intent(context, InvitationDetailActivity::class.java)
                    intent.putExtra("POST_ID", info.post_id)
                    // The launcher is null until onCreate has registered it, and then the click
                    // does nothing.
                    resultLauncher?.launch(intent)
                }
            }
        }

    }

    override fun initView() {
        arguments?.getString("UserName")?.let {
            userName = it
        }
        // Only a non-null argument overwrites userId, so a missing id keeps the own-list mode.
        arguments?.getString("Id")?.let {
            userId = it
        }
        arguments?.getString("UserImg")?.let {
            userImg = it
        }
        mLayoutStatusView = multiple
        presenter.attachView(this)


        rl_content.layoutManager = LinearLayoutManager(context)
        rl_content.adapter = mAdapter
    }
    override fun getLayoutId(): Int = R.layout.fragment_user_like

    override fun showLikes(bean: List<LikeList>) {
        // Load-more is turned back on here because freshEmpty and showError turn it off.
        refreshLayout.setEnableLoadMore(true)
        likeList.clear()
        likeList.addAll(bean)
        mAdapter.notifyDataSetChanged()
    }

    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        presenter.cancelLike(userId,1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens in onCreate because the launcher must exist before the fragment is
        // started.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            ActivityResultCallback<ActivityResult> {
                // Only result code 101 with a ResultInvitationBean in DATA is handled; a row is
                // dropped only when is_like is false.
                if (it.resultCode == 101) {
                    it.data
                        ?.getSerializableExtra("DATA")?.let { data ->
                            if (!(data as ResultInvitationBean).is_like) {
                                likeList.removeAt(position)
                                mAdapter.notifyItemRemoved(position)
                                if (likeList.isEmpty()) {
                                    mLayoutStatusView?.showEmpty()
                                }
                            }
                        }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    //上次头像
    private var lastHeadPhoto = UserInfoLiveData.value?.head_photo
    override fun onResume() {
        super.onResume()
        // Only the own list redraws, because it alone depends on the current user's photo.
        if(lastHeadPhoto != UserInfoLiveData.value?.head_photo&&userId ==null){
            lastHeadPhoto = UserInfoLiveData.value?.head_photo
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun setLoadMore(bean: List<LikeList>) {
        likeList.addAll(bean)
        // New rows start at the old size; for example, 20 rows plus 10 new gives size 30, so the
        // range is 20 to 29 (start 20, count 10).
        mAdapter.notifyItemRangeInserted(likeList.size - bean.size, bean.size)
    }

    override fun showError(msg: String, errorCode: Int) {
        // Load-more is disabled so a failed page is not retried by scrolling; a refresh enables it
        // again through showLikes.
        refreshLayout.setEnableLoadMore(false)
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showMessage(msg)
        }
    }

    override fun hideRefresh() {
        ToastUtils.dismiss()
        likeList.removeAt(position)
        mAdapter.notifyItemRemoved(position)
        // Removing the last row switches the status view to empty.
        if (likeList.isEmpty()) {
            mLayoutStatusView?.showEmpty()
        }
    }

}
