/*
 * Shows a paged list of followers for the user id passed to launch, and lets each row open that
 * user's page or toggle following them. FansPresenter does the loading: start and pull-to-refresh
 * call unfollowAuthor with page 1, load-more calls it with null, and the presenter answers through
 * the View2 callbacks that replace or extend the fans list behind ConcernUserAdapter. The position
 * field records the last tapped row. The follow callbacks and the result from the opened user page
 * update that row in place with a payload refresh. The presenter is attached in initData and
 * detached in onDestroy.
 */
package com.welvozo.dnwx.ui.community.activity

import android.content.Context
import android.content.Intent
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
import com.welvozo.dnwx.ui.community.adapter.ConcernUserAdapter
import com.welvozo.dnwx.ui.community.contract.AuthorFansContract
import com.welvozo.dnwx.ui.community.mvp.presenter.FansPresenter
import kotlinx.android.synthetic.main.activity_fans.*

class FansActivity : BaseActivity(), AuthorFansContract.View2 {
    companion object Launcher {
        fun launch(context: Context?, id: String?) {
            val intent = Intent(context, FansActivity::class.java)
            intent.putExtra("ID", id)
            context?.startActivity(intent)
        }
    }

    // Read from the ID extra. It may be null, and it is passed to the presenter unchanged.
    private var userId: String? = null
    // Index of the last tapped row. It is read by showProgress, hideProgress and the result
    // callback.
    private var position= 0
    private var launcher: ActivityResultLauncher<Intent>? = null
    // Handed to the adapter at creation. Every change here is followed by a notify call on the
    // adapter.
    private val fans: ArrayList<AuthorList>  = ArrayList()
    private val mAdapter: ConcernUserAdapter by lazy {
        ConcernUserAdapter(
            this,
            fans
        )
    }
    private val presenter: FansPresenter by lazy {
        FansPresenter()
    }

    override fun initView() {
        mLayoutStatusView = multiple
        rl_content.layoutManager = LinearLayoutManager(this)
        rl_content.adapter = mAdapter
        // Registered in initView, before the activity reaches STARTED, as the Activity Result API
        // requires.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()
        ) { result ->
            // Sync the follow state returned by the opened user page
            if (result.resultCode == 104) {
                val resultData = result.data
                val type = resultData?.getBooleanExtra("DATA", false)
                val id = result.data?.getStringExtra("USER_ID")
                val num = result.data?.getIntExtra("FANS_NUM", 0)
                // The row is updated only if a boolean came back and the row at position still has
                // the returned id. If a refresh shrank the list to 3 rows and position is 5, the
                // result is dropped.
                if (type != null && id != null && position < fans.size && fans[position].id == id) {
                    fans[position].is_attention = type
                    // A missing FANS_NUM sets the count to 0.
                    fans[position].attention_count = num ?: 0
                    mAdapter.notifyItemChanged(position, mAdapter.payloadType)
                }
            }
        }
    }

    override fun start() {
        mLayoutStatusView?.showLoading()
        presenter.unfollowAuthor(userId, 1)
    }

    // Treated as a follow success: the tapped row's count goes up by one (10 becomes 11) and it is
    // marked followed. Only the payload is redrawn.
    override fun showProgress() {
        ToastUtils.showSuccessToast("关注成功")
        mAdapter.data[position].attention_count = mAdapter.data[position].attention_count + 1
        mAdapter.data[position].is_attention = true
        mAdapter.notifyItemChanged(position, mAdapter.payloadType)
    }

    // The reverse of showProgress. The count drops by one and the row is marked not followed.
    override fun hideProgress() {
        ToastUtils.showDefaultToast()
        mAdapter.data[position].attention_count = mAdapter.data[position].attention_count - 1
        mAdapter.data[position].is_attention = false
        mAdapter.notifyItemChanged(position, mAdapter.payloadType)
    }
    override fun showLoading() {
    }
    // Replaces the whole list. Load-more is turned back on here because showError and freshEmpty
    // turn it off.
    override fun showFans(bean: List<AuthorList>) {
        refreshLayout.setEnableLoadMore(true)
        fans.clear()
        fans.addAll(bean)
        mAdapter.notifyDataSetChanged()
    }
    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }
    // With 20 rows present and 10 new ones, this notifies an insert of 10 items starting at 20.
    override fun setLoadMore(bean: List<AuthorList>) {
        val start = fans.size
        fans.addAll(bean)
        mAdapter.notifyItemRangeInserted(start, bean.size)
    }
    // A network error shows the no-network state without a toast. Any other error shows the error
    // state and toasts msg.
    override fun showError(msg: String, errorCode: Int) {
        refreshLayout.setEnableLoadMore(false)
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(msg)
        }
    }
    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }
    // Ends every loading indicator at once: status layout, refresh, load-more and the dialog
    // opened on a follow tap.
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        dismissLoadingDialog()
    }

    override fun initData() {
        userId = intent.getStringExtra("ID")
        presenter.attachView(this)
    }

    override fun initEvent() {
        refreshLayout.setOnRefreshListener {
            // A refresh always asks for page 1.
            presenter.unfollowAuthor(userId, 1)
        }

        refreshLayout.setOnLoadMoreListener {
            // Load-more passes null instead of a page number.
            presenter.unfollowAuthor(userId, null)
        }
        // 0 opens the user page, 1 toggles following
        mAdapter.onItemClick = { view, position, data ->
            this.position = position
            when (view) {
                0 -> {
                    val intent = Intent(this, CommunityUserActivity::class.java)
                    intent.putExtra("ID", data.id)
                    launcher?.launch(intent)
                }
                // The body is a JSON map holding only the row id. Followed rows go to requestFans
                // and unfollowed rows go to requestMoreFans.
                1 -> {
                    showLoadingDialog()
                    val map: MutableMap<String, Any> = HashMap()
                    map["id"] = data.id
                    if (data.is_attention) {
                        presenter.requestFans(JsonUtils.toJsonFromMap(map))
                    } else {
                        presenter.requestMoreFans(JsonUtils.toJsonFromMap(map))
                    }
                }
            }
        }
    }

    override fun initToolBar() {
        titleName.text = "粉丝列表"
        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarHelper.setLightStatusbar(this)
        StatusBarHelper.computeUsableHeight(this, toolbar)
    }

    override fun layoutId(): Int {
        return R.layout.activity_fans
    }
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
