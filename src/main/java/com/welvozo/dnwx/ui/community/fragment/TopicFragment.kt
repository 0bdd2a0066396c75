/*
 * Shows a list of topics, either all topics or those for one user (chosen by the Type argument),
 * and lets the user follow or unfollow a topic or open its detail screen. initView reads the
 * arguments, attaches the presenter and binds the list. lazyLoad and pull-to-refresh then request
 * the first page, and the presenter answers through the View2 callbacks below. The position field
 * records the last clicked row. hideRefresh, showNoMore and the detail-screen result all edit that
 * row, so they depend on a click having set it first.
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
import com.welvozo.dnwx.bean.HotTopicList
import com.welvozo.dnwx.ui.community.activity.TopicDetailActivity
import com.welvozo.dnwx.ui.community.adapter.TopicAdapter
import com.welvozo.dnwx.ui.community.contract.HotTopicListContract
import com.welvozo.dnwx.ui.community.mvp.presenter.TopicPresenter
import kotlinx.android.synthetic.main.fragment_topic.*

/**
 * 话题列表fragment，按 Type 显示全部话题或某个用户的话题
 */
class TopicFragment : BaseFragment2(), HotTopicListContract.View2 {

    // 最近一次点击的条目位置
    private var position: Int = 0
    // Registered in onCreate and stays null until then. It opens TopicDetailActivity so the result
    // can update the clicked row.
    private var launcher: ActivityResultLauncher<Intent>? = null

    // Passed to the adapter's constructor. Refresh, load-more and the detail result all mutate
    // this list and then notify the adapter.
    private val topicList = ArrayList<HotTopicList>()
    private val mAdapter by lazy {
        TopicAdapter(
            context,
            topicList
        )
    }
    private val presenter by lazy { TopicPresenter() }
    // Filled from the "Type" argument. If it is empty or matches neither constant, no when branch
    // runs and no request is sent.
    private var type: String = ""
    private var userId: String? = null

    companion object {
        const val TYPE_TOPIC = "topic"
        const val TYPE_USER_TOPIC = "user_topic"
        /**
         * The keys "Type" and "UserId" must match those read in initView. userId may be null.
         */
        fun newInstance(type: String, userId: String?): TopicFragment {
            val fragment = TopicFragment()
            val bundle = Bundle()
            bundle.putString("Type", type)
            bundle.putString("UserId", userId)
            fragment.arguments = bundle
            return fragment
        }
    }


    // Turns off load-more. A network error shows the no-network view, and any other error shows
    // the error view plus a toast.
    override fun showError(
        msg: String,
        errorCode: Int
    ) {
        refreshLayout.setEnableLoadMore(false)
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.messageToaster.showError(msg)
        }
    }

    override fun initEvent() {
        refreshLayout.setOnRefreshListener {
            when (type) {
                // Refresh asks for page 1, while load-more below passes null instead of a page
                // number.
                TYPE_USER_TOPIC -> presenter.requestHotTopics(userId, 1)
                TYPE_TOPIC -> presenter.requestTopicPage(1)
            }
        }
        refreshLayout.setOnLoadMoreListener {
            when (type) {
                TYPE_USER_TOPIC -> presenter.requestHotTopics(userId, null)
                TYPE_TOPIC -> presenter.requestTopicPage(null)
            }
        }
        // Action 1 opens the detail screen and action 0 toggles follow based on is_attention. The
        // index is saved first because the later callbacks read position.
        mAdapter.onItemClick = { action, index, bean ->
            position = index
            when (action) {
                1 -> {
                    val intent = Intent(context, TopicDetailActivity::class.java)
                    intent.putExtra("theme_id", bean.theme_id)
                    launcher?.launch(intent)
                }
                0 -> {
                    showLoadingDialog()
                    // The request body is a JSON object holding only theme_id.
                    val map = HashMap<String, Any>()
                    map["theme_id"] = bean.theme_id
                    if (bean.is_attention) {
                        presenter.requestCancelTopicFollow(
                            JsonUtils.encoder.encode(map)
                        )
                    } else {
                        presenter.requestTopicFollow(
                            JsonUtils.encoder.encode(map)
                        )
                    }

                }
            }
        }

    }

    override fun hideRefresh() {
        // Marks the row at position as followed and adds one to its count, for example 5 becomes
        // 6. It then rebinds that row with the adapter's refresh payload.
        ToastUtils.messageToaster.showSuccess("关注成功")
        mAdapter.data[position].apply {
            attention_count += 1
        }
        mAdapter.data[position].is_attention = true
        mAdapter.notifyItemChanged(
            position,
            mAdapter.refreshPayload
        )
    }

    // Load-more is re-enabled only for the user list. An empty result leaves the existing rows in
    // place rather than clearing them.
    override fun showHotTopics(bean: List<HotTopicList>) {
        if (type == TYPE_USER_TOPIC){
            refreshLayout.setEnableLoadMore(true)
        }
        if (bean.isNotEmpty()) {
            topicList.clear()
            topicList.addAll(bean)
            mAdapter.notifyDataSetChanged()
        }

    }


    // For the user list, the row at position is removed. For the all-topics list, the row stays,
    // its count drops by one and is_attention is cleared.
    override fun showNoMore() {
        ToastUtils.messageToaster.showMessage()
        when (type) {
            TYPE_USER_TOPIC -> {
                topicList.removeAt(position)
                mAdapter.notifyItemRemoved(position)
            }
            TYPE_TOPIC -> {
                mAdapter.data[position].apply {
                    attention_count -= 1
                }
                mAdapter.data[position].is_attention = false
                mAdapter.notifyItemChanged(
                    position,
                    mAdapter.refreshPayload
                )
            }
        }
    }

    // Ends every pending indicator at once: the dialog, pull-to-refresh and load-more.
    override fun dismissLoading() {
        dismissLoadingDialog()
        mLayoutStatusView?.showContent()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun freshEmpty() {

        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_topic
    }

    // Missing arguments leave type empty and userId null. The presenter must be attached before
    // lazyLoad sends any request.
    override fun initView() {
        arguments?.getString("Type")?.let {
            type = it
        }
        arguments?.getString("UserId")?.let {
            userId = it
        }
        presenter.attachView(this)
        mLayoutStatusView = multiple
        rl_topic.layoutManager = LinearLayoutManager(context)
        rl_topic.adapter = mAdapter

    }

    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        when (type) {
            TYPE_USER_TOPIC -> presenter.requestHotTopics(userId, 1)
            TYPE_TOPIC -> presenter.requestTopicPage(1)
        }
    }

    // Stops further load-more triggers until the refresh layout is reset.
    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun setLoadMore(
        bean: List<HotTopicList>
    ) {
        // The old size is the insert offset. With 10 rows and 5 new ones, rows 10 to 14 are
        // announced as inserted.
        val start = topicList.size
        topicList.addAll(bean)
        mAdapter.notifyItemRangeInserted(
            start,
            bean.size
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens in onCreate because AndroidX requires result launchers to be
        // registered before the fragment is started.
        launcher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // Only result code 103 is handled. DATA carries the follow state, and a missing count
            // extra becomes 0.
            if (it.resultCode == 103) {
                val data = it.data?.getBooleanExtra("DATA", false)
                val int = it.data?.getIntExtra("CONCERN_NUM", 0)
                val int2 = it.data?.getIntExtra("INVITATION_NUM", 0)
                data?.let {
                    if (type == TYPE_USER_TOPIC){
                        // A topic that is no longer followed is dropped from the user's list, and
                        // the empty view is shown once no rows remain.
                        if (!it){
                            topicList.removeAt(position)
                            mAdapter.notifyItemRemoved(position)
                            if (topicList.isEmpty()){
                                mLayoutStatusView?.showEmpty()
                            }
                        }
                    }else{
                        // Copies the follow state and both counts from the detail screen into the
                        // clicked row.
                        topicList[position].is_attention = it
                        topicList[position].attention_count = int ?: 0
                        topicList[position].post_count = int2 ?: 0
                        mAdapter.notifyItemChanged(
                            position,
                            mAdapter.refreshPayload
                        )
                    }

                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter so it no longer calls back into this destroyed fragment.
        presenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showLoading() {}
}
