/*
 * Shows a paged list of the authors a given user follows, and lets the viewer open an author's
 * page or unfollow them. The user id comes from the "ID" extra, and UserConcernPresenter does the
 * loading. It answers through the View2 callbacks: showAuthors replaces the list, setLoadMore
 * appends to it, and freshEmpty, setLoadComplete and showError handle the empty, end and failure
 * cases. A tapped row's index is kept in position. Both an unfollow reply (hideProgress) and a 104
 * result from the author page remove the row at that index from authors, the list the adapter
 * shares.
 */
package com.welvozo.dnwx.ui.community.activity

import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager

import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.AuthorList
import com.welvozo.dnwx.ui.community.contract.AuthorSearchContract
import com.welvozo.dnwx.ui.community.adapter.ConcernUserAdapter
import com.welvozo.dnwx.ui.community.mvp.presenter.UserConcernPresenter
import kotlinx.android.synthetic.main.activity_user_concern.*

/***
 * 关注列表页面
 */
class UserConcernActivity : BaseActivity(), AuthorSearchContract.View2 {

    // Read in initData and onNewIntent, and passed as is, possibly null, to every search.
    private var userId: String? = null
    // Owned here and handed to the adapter, so each change must be followed by a matching notify
    // call.
    private val authors = arrayListOf<AuthorList>()
    private val mAdapter by lazy { ConcernUserAdapter(this, authors) }

    // Stays null until initView registers it, so a launch before that does nothing.
    private var resultLauncher: ActivityResultLauncher<Intent>? = null //返回结果

    //当前删除的下标
    private var position : Int = 0

    // Attached in initData and detached in onDestroy.
    private val presenter by lazy { UserConcernPresenter() }

    override fun layoutId(): Int {
        return R.layout.activity_user_concern
    }

    override fun initData() {
        userId = intent.getStringExtra("ID")
        presenter.attachView(this)
    }

    override fun initEvent() {
        refreshLayout.setOnRefreshListener {
            presenter.searchAuthors(userId, 1)
        }
        refreshLayout.setOnLoadMoreListener {
            // Passes null as the page argument, where refresh and start pass 1.
            presenter.searchAuthors(userId, null)
        }
        //条目点击
        mAdapter.onItemClick = {viewType, index, list->
            position = index
            //作者主页
            if (viewType == 0){
                val intent = Intent(this, CommunityUserActivity::class.java)
                intent.putExtra("ID", list.id)
                resultLauncher?.launch(intent)
                //跳转取关
            }else if (viewType == 1){
                // Sends {"id": author id}, and only for an author already followed, so tapping
                // this view on any other row does nothing.
                val jsonParams = HashMap<String, Any>()
                jsonParams["id"] = list.id
                if (list.is_attention){
                    showLoadingDialog()
                    presenter.requestAuthors(JsonUtils.toJson(jsonParams))
                }
            }
        }
    }

    override fun initToolBar() {
        titleName.text = "关注列表"
        toolbar.setNavigationOnClickListener { finish() }
        StatusBarHelper.setStatusBar(this)
        StatusBarHelper.adjustToolbar(this, toolbar)
    }

    override fun initView() {
        mLayoutStatusView = multiple
        rl_content.layoutManager = LinearLayoutManager(this)
        rl_content.adapter = mAdapter
        // Handles code 104 from the author page. For example, if row 3 was tapped and the page
        // returns DATA=false, row 3 is removed, and the empty view is shown once no rows remain.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            ActivityResultCallback<ActivityResult> { result ->
                //获得数据
                if (result.resultCode === 104) {
                    val isAuthor: Boolean? = result.data?.getBooleanExtra("DATA", false)
                    val userId2: String? = result.data?.getStringExtra("USER_ID")
                    if (isAuthor != null && userId2 != null) {
                        if (!isAuthor) {
                            authors.removeAt(position)
                            mAdapter.notifyItemRemoved(position)
                            if (authors.isEmpty()) {
                                mLayoutStatusView?.showEmpty()
                            }
                        }
                    }
                }
            })
    }

    override fun start() {
        // Shows the loading state before fetching page 1.
        mLayoutStatusView?.showLoading()
        presenter.searchAuthors(userId, 1)
    }

    // A reused instance reloads with the new id.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        userId = intent?.getStringExtra("ID")
        start()
    }

    override fun showAuthors(bean: List<AuthorList>) {
        // Turns load more back on, since showError and freshEmpty turn it off.
        refreshLayout.setEnableLoadMore(true)
        authors.clear()
        authors.addAll(bean)
        mAdapter.notifyDataSetChanged()
    }

    override fun setLoadMore(bean: List<AuthorList>) {
        // With 10 rows and 5 new ones, the inserted range is 10 to 14.
        val start = authors.size
        authors.addAll(bean)
        mAdapter.notifyItemRangeInserted(
            start, bean.size
        )
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun hideProgress() {
        // Serves as the unfollow success callback: it removes the row stored in position, which is
        // the latest tap, not necessarily the one sent.
        ToastUtils.dismiss()
        authors.removeAt(position)
        mAdapter.notifyItemRemoved(position)
        if (authors.isEmpty()) {
            mLayoutStatusView?.showEmpty()
        }
    }

    override fun dismissLoading() {
        // Clears every refresh, load-more and dialog indicator, whichever request finished.
        mLayoutStatusView?.showContent()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        dismissLoadingDialog()
    }

    override fun showError(msg: String, errorCode: Int) {
        refreshLayout.setEnableLoadMore(false)
        // A code of ERROR_1004 shows the no-network view; any other error shows the error view and
        // toasts the message.
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showMsg(msg)
        }
    }

    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    override fun showProgress() {}

    override fun showLoading() {}

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    companion object {

        /**
         * If context is null, nothing is started.
         */
        fun launch(context: Context?, userId: String?) {
            val intent = Intent(context, UserConcernActivity::class.java)
            intent.putExtra("ID", userId)
            context?.startActivity(intent)
        }

    }
}
