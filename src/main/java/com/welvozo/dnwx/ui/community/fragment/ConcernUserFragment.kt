/*
 * Shows a theme's authors in a RecyclerView that can be refreshed and paged, with a presenter that
 * loads the data and reports back through the view contract's callbacks. initView attaches the
 * presenter and reads the theme id that create stored in the arguments. lazyLoad then starts the
 * first load. The authors list is shared with the adapter, so each change to it is followed by a
 * matching notify call. A click stores the row index in position, and the result callback and the
 * two attention callbacks later use that index to update the row.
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
import com.welvozo.dnwx.bean.AuthorList
import com.welvozo.dnwx.ui.community.activity.CommunityUserActivity
import com.welvozo.dnwx.ui.community.adapter.ConcernUserAdapter
import com.welvozo.dnwx.ui.community.contract.AuthorFollowContract
import com.welvozo.dnwx.ui.community.mvp.presenter.ConcernUserPresenter
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_concern_user.*

class ConcernUserFragment : BaseFragment2(), AuthorFollowContract.View2 {

    // The adapter holds this same list, so it is changed in place and never replaced.
    private val authors = ArrayList<AuthorList>()

    private val mAdapter by lazy { ConcernUserAdapter(context, authors) }

    // Index of the last clicked row. A second click made before the earlier reply arrives moves
    // the later update to the new row.
    private var position = 0

    private var themeId = ""

    private val presenter by lazy { ConcernUserPresenter() }

    private var launcher: ActivityResultLauncher<Intent>? = null

    override fun getLayoutId(): Int = R.layout.fragment_concern_user

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate because a result launcher must be registered before the fragment
        // is started.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // 104: the user page returns the changed attention state
            if (it.resultCode == 104) {
                val isAttention = it.data?.getBooleanExtra("DATA", false)
                val userId = it.data?.getStringExtra("USER_ID")
                val fansNum = it.data?.getIntExtra("FANS_NUM", 0)
                // The bounds and id checks skip the update if the list was refreshed while the
                // user page was open. For example, a stored position of 5 with only 3 authors
                // changes nothing.
                if (isAttention != null && userId != null && position < authors.size && authors[position].id == userId) {
                    authors[position].attention_count = fansNum ?: 0
                    authors[position].is_attention = isAttention
                    mAdapter.notifyItemChanged(position, mAdapter.payloadType)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        // The full-page loading view is shown only here; pull-to-refresh uses the refresh header
        // instead.
        presenter.followAuthor(themeId, 1)
    }

    override fun initView() {
        presenter.attachView(this)
        mLayoutStatusView = multiple
        arguments?.getString("THEME_ID")?.let {
            themeId = it
        }
        rl_concern_user.layoutManager = LinearLayoutManager(context)
        rl_concern_user.adapter = mAdapter
    }

    override fun initEvent() {
        refreshLayout.setOnRefreshListener(OnRefreshListener {
            presenter.followAuthor(themeId, 1)
        })
        refreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
            // Refresh passes 1 and load-more passes null; how that maps to a page is up to the
            // presenter.
            presenter.followAuthor(themeId, null)
        })
        mAdapter.onItemClick = { type, position, bean ->
            this.position = position
            when (type) {
                0 -> {
                    val intent = Intent(context, CommunityUserActivity::class.java)
                    intent.putExtra("ID", bean.id)
                    launcher?.launch(intent)
                }
                1 -> {
                    showLoadingDialog()
                    val map = HashMap<String, Any>()
                    map["id"] = bean.id
                    // A followed author goes to requestAuthors and an unfollowed one to
                    // requestMoreAuthors. The loading dialog shown above is closed in
                    // dismissLoading.
                    if (bean.is_attention) {
                        presenter.requestAuthors(JsonUtils.mapToBody(map))
                    } else {
                        presenter.requestMoreAuthors(JsonUtils.mapToBody(map))
                    }
                }
            }
        }
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun setLoadMore(data: List<AuthorList>?) {
        if (data != null) {
            // The start index is read before addAll so the notified range matches the new rows.
            // For example, 20 existing rows plus 10 new ones gives start 20 and count 10.
            val start = authors.size
            authors.addAll(data)
            mAdapter.notifyItemRangeInserted(start, data.size)
        }
    }

    override fun showAuthors(data: List<AuthorList>?) {
        if (data != null) {
            // Load-more is enabled again on each successful refresh, since showError and
            // freshEmpty turn it off.
            refreshLayout.setEnableLoadMore(true)
            authors.clear()
            authors.addAll(data)
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        refreshLayout.setEnableLoadMore(false)
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showError(msg)
        }
    }

    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    override fun dismissLoading() {
        // Both the refresh and the load-more animations are finished here, because this one
        // callback ends either kind of request.
        mLayoutStatusView?.showContent()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        dismissLoadingDialog()
    }

    override fun showLoading() {
    }

    /**
     * 修改关注状态
     */
    override fun hideProgress() {
        // The clicked row's count drops by one and its flag is cleared; for example, 12 becomes
        // 11. Passing the payload lets the adapter bind only part of the row.
        ToastUtils.showInfo()
        val author = mAdapter.data[position]
        author.attention_count = author.attention_count - 1
        mAdapter.data[position].is_attention = false
        mAdapter.notifyItemChanged(position, mAdapter.payloadType)
    }

    /**
     * 修改关注状态
     */
    override fun showProgress() {
        ToastUtils.showSuccess("\u5173\u6ce8\u6210\u529f")
        // This mirrors hideProgress: the clicked row's count rises by one and its flag is set.
        val author = mAdapter.data[position]
        author.attention_count = author.attention_count + 1
        mAdapter.data[position].is_attention = true
        mAdapter.notifyItemChanged(position, mAdapter.payloadType)
    }

    companion object Factory {
        /**
         * Stores the theme id in the arguments for initView to read. Without it, themeId stays as
         * its initial value.
         */
        fun create(themeId: String): ConcernUserFragment {
            val fragment = ConcernUserFragment()
            val bundle = Bundle()
            bundle.putString("THEME_ID", themeId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
