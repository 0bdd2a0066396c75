/*
 * Shows the feed of posts from followed users and, when that feed is empty or no access token is
 * stored, swaps it for an empty view with recommended authors and hot topics. Clicks on the three
 * lists send requests through ConcernPresenter, which answers through the View2 overrides below.
 * Before each request the click handlers record currentPosition, targetUserId or targetPostId, and
 * the callbacks read these back to patch one row. Screens opened through resultLauncher return
 * changed state, which onCreate writes back into the lists. Rows are refreshed with payload
 * notifications so only the changed parts rebind.
 */
package com.welvozo.dnwx.ui.community.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.base.BaseFragment2
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.AuthorBean
import com.welvozo.dnwx.bean.AuthorList
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.HotTopicBean
import com.welvozo.dnwx.bean.HotTopicList
import com.welvozo.dnwx.bean.InvitationList
import com.welvozo.dnwx.bean.ResultInvitationBean
import com.welvozo.dnwx.ui.community.activity.CommunityUserActivity
import com.welvozo.dnwx.ui.community.activity.InvitationDetailActivity
import com.welvozo.dnwx.ui.community.activity.TopicDetailActivity
import com.welvozo.dnwx.ui.community.adapter.HotUserAdapter
import com.welvozo.dnwx.ui.community.adapter.InvitationAdapter
import com.welvozo.dnwx.ui.community.adapter.RecommendTopicAdapter
import com.welvozo.dnwx.ui.community.contract.InvitationListContract
import com.welvozo.dnwx.ui.community.mvp.presenter.ConcernPresenter
import com.app.utils.AppUtils as AppUtil
import com.app.utils.UriUtils
import com.welvozo.dnwx.view.popwindow.InvitationReportPopup
import com.welvozo.dnwx.view.popwindow.SharePopup
import com.welvozo.dnwx.wxapi.WeChatHelper
import kotlinx.android.synthetic.main.fragment_concern.*
import java.util.HashMap

/**
 * Each presenter response arrives as one of the View2 overrides, so a callback's name does not
 * always match its effect; read each body to see which list and which field it changes.
 */
class ConcernFragment : BaseFragment2(), InvitationListContract.View2 {
    companion object Factory {
        fun createFragment(): ConcernFragment {
            return ConcernFragment()
        }
    }

    /**
     * Index of the last clicked row in whichever list was clicked: posts, hot users or hot topics.
     * Each click overwrites it, so a callback uses the index of the latest click, not of the click
     * that started its request.
     */
    private var currentPosition = 0
    /**
     * Stays null until onCreate registers it; every launch goes through ?. and does nothing while
     * it is null.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    private val invitations = ArrayList<InvitationList>()
    /**
     * Read through the Preference delegate under the key user_id, with an empty string as the
     * default.
     */
    private val userId: String by Preference("user_id", "")
    /**
     * The adapter is created on first access, which happens in initView, so the fragment can be
     * constructed without a context.
     */
    private val mAdapter: InvitationAdapter by lazy {
        InvitationAdapter(context, invitations, userId)
    }
    private val authors = ArrayList<AuthorList>()
    private val mHotUserAdapter: HotUserAdapter by lazy { HotUserAdapter(context, authors) }
    private val hotTopics = ArrayList<HotTopicList>()
    private val mHotTopicAdapter: RecommendTopicAdapter by lazy {
        RecommendTopicAdapter(
            context,
            hotTopics
        )
    }
    private val presenter: ConcernPresenter by lazy { ConcernPresenter() }
    /**
     * An empty value makes lazyLoad and pull-to-refresh skip the network and take the code-1000
     * branch of showError instead.
     */
    private val accessToken: String by Preference("access_token", "")
    /**
     * Set before each follow or unfollow request; showProgress and hideProgress compare every
     * post's student_id with it.
     */
    private var targetUserId = ""
    /**
     * Set when a report is started; showDictionaries reads it later, because the report is sent
     * only after the report types arrive.
     */
    private var targetPostId = ""

    /**
     * The result launcher is registered here because the Activity Result API only accepts
     * registration before the fragment reaches STARTED.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            when (result.resultCode) {
                // returned from a post: sync its collect, like, comment and follow state
                101 -> {
                    // The extra is cast straight to ResultInvitationBean, so any other serialized
                    // type would throw ClassCastException.
                    val resultData = result.data?.getSerializableExtra("DATA")
                    if (resultData != null) {
                        val resultBean = resultData as ResultInvitationBean
                        // Both checks run on every row. A post match copies its counters, and an
                        // author match copies the follow state to every post by that author. For
                        // example, if rows 2 and 5 share a student_id, both rows change, and a row
                        // that matches both checks is notified twice.
                        for (i in invitations.indices) {
                            if (invitations[i].post_id == resultBean.post_id) {
                                invitations[i].is_collect = resultBean.is_collect
                                invitations[i].is_like = resultBean.is_like
                                invitations[i].like_count = resultBean.like_count
                                invitations[i].comment_count = resultBean.comment_count
                                mAdapter.notifyItemChanged(i, mAdapter.payloadKey)
                            }
                            if (invitations[i].student_id == resultBean.student_id) {
                                invitations[i].is_attention = resultBean.is_attention
                                mAdapter.notifyItemChanged(i, mAdapter.payloadKey)
                            }
                        }
                    }
                }
                // returned from a topic: sync the clicked topic
                103 -> {
                    // The default arguments mean these values are null only when no result intent
                    // came back, so the guard at 101 in effect just checks that an intent exists.
                    val data = result.data?.getBooleanExtra("DATA", false)
                    val fans = result.data?.getIntExtra("CONCERN_NUM", 0)
                    val invi = result.data?.getIntExtra("INVITATION_NUM", 0)
                    if (data != null && fans != null && invi != null) {
                        // This writes to currentPosition, which is the topic row clicked before
                        // launching, as long as no other list was clicked in between.
                        hotTopics[currentPosition].is_attention = data
                        hotTopics[currentPosition].attention_count = fans
                        hotTopics[currentPosition].post_count = invi
                        mHotTopicAdapter.notifyItemChanged(
                            currentPosition,
                            mHotTopicAdapter.updatePayload
                        )
                    }
                }
                // returned from a user page: sync the follow state of that user
                104 -> {
                    // The guard needs only the flag and USER_ID; a missing fan count falls back to
                    // 0 at 126.
                    val data = result.data?.getBooleanExtra("DATA", false)
                    val userId = result.data?.getStringExtra("USER_ID")
                    val fans = result.data?.getIntExtra("FANS_NUM", 0)
                    if (data != null && userId != null) {
                        for (i in invitations.indices) {
                            if (invitations[i].student_id == userId) {
                                invitations[i].is_attention = data
                                mAdapter.notifyItemChanged(i, mAdapter.payloadKey)
                            }
                        }
                        // The hot-user strip is synced too, because the same user can appear both
                        // as a post author and as a recommended author.
                        for (i in authors.indices) {
                            if (authors[i].id == userId) {
                                authors[i].is_attention = data
                                authors[i].attention_count = fans ?: 0
                                mHotUserAdapter.notifyItemChanged(
                                    i,
                                    mHotUserAdapter.updatePayload
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The presenter is attached first so its callbacks have a view, and the layout's status view
     * is assigned so the base class's loading, error and no-network states can show.
     */
    override fun initView() {
        presenter.attachView(this)
        mLayoutStatusView = multiple
        rl_concern.layoutManager =
            LinearLayoutManager(context)
        rl_concern.adapter = mAdapter
        // Recommended authors scroll sideways, while the post and topic lists scroll vertically.
        rl_hot_user.layoutManager =
            LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
        rl_hot_user.adapter = mHotUserAdapter
        rl_hot_topic.layoutManager =
            LinearLayoutManager(context)
        rl_hot_topic.adapter = mHotTopicAdapter
    }

    override fun initEvent() {
        // Without a token the refresh never reaches the presenter and shows recommendations
        // through showError instead.
        refreshLayout.setOnRefreshListener {
            if (accessToken == "") {
                showError("", 1000)
            } else {
                presenter.requestFollowedPosts(1)
            }
        }
        // Load-more passes null where refresh and the first load pass 1.
        refreshLayout
            .setOnLoadMoreListener { presenter.requestFollowedPosts(null) }
        // Tablets request twice as many items, 10 authors instead of 5 and 20 topics instead of
        // 10; BaseApplication.context stands in when the fragment has no context.
        btn_hot_user.setOnClickListener {
            presenter.requestRecommendAuthors(null, if (AppUtil.isTablet(context ?: BaseApplication.context)) 10 else 5)
        }
        btn_hot_topic.setOnClickListener {
            presenter.requestHotTopics(null, if (AppUtil.isTablet(context ?: BaseApplication.context)) 20 else 10)
        }
        // The loading dialog opens for every type. Types 6, 7 and 8 close it again at once because
        // they wait for no response, while the other types leave it to dismissLoading.
        mAdapter.setOnItemClick { view, position, type, data ->
            showLoadingDialog()
            currentPosition = position
            val map = HashMap<String, Any>()
            // Collect and un-collect pass the raw post_id, while like, unlike, follow and unfollow
            // send the map encoded as JSON.
            when (type) {
                0 -> {
                    presenter.requestCollect(data.post_id)
                }
                1 -> {
                    presenter.requestCancelCollect(data.post_id)
                }
                2 -> {
                    map["post_id"] = data.post_id
                    presenter.requestLike(JsonUtils.encoder.encode(map))
                }
                3 -> {
                    map["post_id"] = data.post_id
                    presenter.requestCancelLike(JsonUtils.encoder.encode(map))
                }
                4 -> {
                    targetUserId = data.student_id
                    map["id"] = data.student_id
                    presenter.requestFollow(JsonUtils.encoder.encode(map))
                }
                5 -> {
                    targetUserId = data.student_id
                    map["id"] = data.student_id
                    presenter.requestCancelFollow(JsonUtils.encoder.encode(map))
                }
                // The loading dialog is dismissed before the share popup opens, so the popup is
                // not covered by it.
                6 -> {
                    val popup =
                        SharePopup.create(activity as Activity, 0, data.student_id)

                    dismissLoadingDialog()
                    popup.show(
                        refreshLayout,
                        Gravity.BOTTOM, 0, 0
                    )
                    // Popup code 0 reloads page 1 of the feed, 2 deletes the post, 3 starts a
                    // report and 8 shares the post; other codes do nothing.
                    popup.clickListener = {
                        when (it) {
                            0 -> {
                                presenter.requestFollowedPosts(1)
                            }
                            2 -> {
                                showLoadingDialog()
                                val mapRe = HashMap<String, Any>()
                                mapRe["post_id"] = data.post_id
                                presenter.requestDeletePost(JsonUtils.encoder.encode(mapRe))
                            }
                            3 -> {
                                showLoadingDialog()
                                // The post id is kept because the report itself is sent from
                                // showDictionaries once the list of report types comes back.
                                targetPostId = data.post_id
                                presenter.requestReportTypes()
                            }
                            8 -> {
                                // Only posts whose state is 1 can be shared; any other state shows
                                // a toast. The share text is the title, or the content when the
                                // title is null, or an empty string if both are null, and it is
                                // used for both text arguments. The image is a width-by-width
                                // bitmap of the clicked view.
                                if (data.state == 1) {
                                    WeChatHelper.shareMiniProgram(
                                        activity as Activity,
                                        if (data.title == null) data.content ?: "" else data.title
                                            ?: "",
                                        if (data.title == null) data.content ?: "" else data.title
                                            ?: "",
                                        UriUtils.createViewBitmap(view, view.width, view.width),
                                        "pages/community/pages/postDetail?post_id=${data.post_id}"
                                    )
                                } else {
                                    ToastUtils.showToast(resources.getString(R.string.invitation_share_tip))
                                }
                            }
                        }
                    }
                }
                // The detail screen answers with result code 101, which the handler in onCreate
                // applies to matching posts and authors.
                7 -> {
                    dismissLoadingDialog()
                    resultLauncher?.launch(
                        Intent(context, InvitationDetailActivity::class.java).apply {
                            putExtra("POST_ID", data.post_id)
                        }
                    )
                }
                8 -> {
                    dismissLoadingDialog()
                    resultLauncher?.launch(
                        Intent(context, CommunityUserActivity::class.java).apply {
                            putExtra("ID", data.student_id)
                        }
                    )
                }
            }
        }
        // currentPosition becomes an index into the hot-user list, and hideProgress uses it to
        // update that row.
        mHotUserAdapter.onItemClick = { type, position, data ->
            currentPosition = position
            when (type) {
                0 -> {
                    resultLauncher?.launch(
                        Intent(context, CommunityUserActivity::class.java).apply {
                            putExtra("ID", data.id)
                        }
                    )
                }
                1 -> {
                    showLoadingDialog()
                    val map = HashMap<String, Any>()
                    targetUserId = data.id
                    map["id"] = data.id
                    // This mirrors post click types 4 and 5. It sends requestCancelFollow when the
                    // user is already followed and requestFollow when not.
                    if (data.is_attention) {
                        presenter.requestCancelFollow(JsonUtils.encoder.encode(map))
                    } else {
                        presenter.requestFollow(JsonUtils.encoder.encode(map))
                    }
                }
            }
        }
        // currentPosition becomes a topic index, which the 103 result handler, showNoMore and
        // hideLoadMore use to update that row.
        mHotTopicAdapter.onItemClick = { type, position, data ->
            currentPosition = position
            when (type) {
                0 -> {
                    resultLauncher?.launch(
                        Intent(context, TopicDetailActivity::class.java).apply {
                            putExtra("theme_id", data.theme_id)
                        }
                    )
                }
                1 -> {
                    showLoadingDialog()
                    val map = HashMap<String, Any>()
                    map["theme_id"] = data.theme_id
                    // This is the same toggle for topics. requestCancelTopicFollow is sent when the
                    // topic is already followed and requestTopicFollow when not.
                    if (data.is_attention) {
                        presenter.requestCancelTopicFollow(JsonUtils.encoder.encode(map))
                    } else {
                        presenter.requestTopicFollow(JsonUtils.encoder.encode(map))
                    }
                }
            }
        }
    }

    /**
     * The first load shows the status view's loading state, then either requests page 1 or,
     * without a token, goes straight to the recommendations.
     */
    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()

        if (accessToken == "") {
            showError("", 1000)
        } else {
            presenter.requestFollowedPosts(1)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_concern
    }

    /**
     * Finishing with no more data stops the footer from loading further pages until refresh
     * re-enables it.
     */
    override fun setLoadComplete() {
        refreshLayout
            .finishLoadMoreWithNoMoreData()
    }

    /**
     * New posts are appended and only the new range is announced. For example, with 20 posts and
     * 10 new ones, rows 20 to 29 are inserted.
     */
    override fun setLoadMore(bean: List<InvitationList>) {
        val start = invitations.size
        invitations.addAll(bean)
        mAdapter.notifyItemRangeInserted(start, bean.size)
    }

    /**
     * The whole post list is replaced. Load-more is turned back on here because every branch of
     * showError turns it off.
     */
    override fun showInvitations(bean: List<InvitationList>) {
        rl_concern.visibility = View.VISIBLE
        empty_view.visibility = View.GONE
        authors.clear()
        refreshLayout.setEnableLoadMore(true)
        invitations.clear()
        invitations.addAll(bean)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * An empty or null list keeps the current authors on screen and only shows a toast.
     */
    override fun showAuthor(bean: AuthorBean) {
        if (!bean.list.isNullOrEmpty()) {
            authors.clear()
            authors.addAll(bean.list)
            mHotUserAdapter.notifyDataSetChanged()
        } else {
            ToastUtils.showToast("已经没有啦~")
        }
    }

    /**
     * An empty list keeps the current topics on screen and only shows a toast.
     */
    override fun showHotTopic(bean: HotTopicBean) {
        if (bean.list.isNotEmpty()) {
            hotTopics.clear()
            hotTopics.addAll(bean.list)
            mHotTopicAdapter.notifyDataSetChanged()
        } else {
            ToastUtils.showToast("已经没有啦~")
        }
    }

    /**
     * An empty feed shows the empty view and loads page 1 of the recommendations, the same as the
     * code-1000 branch of showError.
     */
    override fun freshEmpty() {
        rl_concern.visibility = View.GONE
        empty_view.visibility = View.VISIBLE
        presenter.requestRecommendAuthors(1, if (AppUtil.isTablet(context ?: BaseApplication.context)) 10 else 5)
        presenter.requestHotTopics(1, if (AppUtil.isTablet(context ?: BaseApplication.context)) 20 else 10)
    }

    /**
     * This closes every indicator at once: the status view, the dialog, the refresh header and the
     * load-more footer, whichever one started the request.
     */
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    /**
     * Error code 1000, which this fragment passes itself when no token is stored, clears the posts
     * and shows recommendations. ERROR_1004 shows the no-network state, and any other code shows
     * the error state with a toast.
     */
    override fun showError(msg: String, errorCode: Int) {
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else if (errorCode == 1000) {
            invitations.clear()
            rl_concern.visibility = View.GONE
            empty_view.visibility = View.VISIBLE
            presenter.requestRecommendAuthors(1, if (AppUtil.isTablet(context ?: BaseApplication.context)) 10 else 5)
            presenter.requestHotTopics(1, if (AppUtil.isTablet(context ?: BaseApplication.context)) 20 else 10)
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(msg)
        }
        refreshLayout.setEnableLoadMore(false)
    }

    /**
     * This handles a successful un-collect: it clears is_collect on the row at currentPosition and
     * rebinds that row with the payload.
     */
    override fun showLoadMoreEnd() {
        ToastUtils.showCancelled()
        mAdapter.data[currentPosition].is_collect = false
        mAdapter.notifyItemChanged(currentPosition, mAdapter.payloadKey)
    }

    /**
     * This handles a successful delete by removing the row at currentPosition. Rows after it shift
     * up by one, so any later callback must use a fresh index.
     */
    override fun showLoadMoreFailed() {
        ToastUtils.showSuccess("删除成功")
        invitations.removeAt(currentPosition)
        mAdapter.notifyItemRemoved(currentPosition)
    }

    /**
     * This handles a successful like. The flag is set and the count goes up locally, for example
     * from 4 to 5, without fetching the post again.
     */
    override fun showRetry() {
        mAdapter.data[currentPosition].is_like = true
        mAdapter.data[currentPosition].like_count++
        mAdapter.notifyItemChanged(currentPosition, mAdapter.payloadKey)
    }

    /**
     * This handles a successful topic follow by adding one to the follower count at
     * currentPosition and marking the topic followed.
     */
    override fun showNoMore() {
        mHotTopicAdapter.data[currentPosition].attention_count = mHotTopicAdapter
            .data[currentPosition].attention_count + 1
        mHotTopicAdapter.data[currentPosition].is_attention = true
        mHotTopicAdapter.notifyItemChanged(
            currentPosition,
            mHotTopicAdapter.updatePayload
        )
    }

    /**
     * This handles a successful collect by setting is_collect on the clicked post.
     */
    override fun hideEmptyView() {
        mAdapter.data[currentPosition].is_collect = true
        mAdapter.notifyItemChanged(currentPosition, mAdapter.payloadKey)
    }

    /**
     * This handles a successful topic unfollow by taking one from the follower count and clearing
     * the followed flag.
     */
    override fun hideLoadMore() {
        mHotTopicAdapter.data[currentPosition].attention_count = mHotTopicAdapter
            .data[currentPosition].attention_count - 1
        mHotTopicAdapter.data[currentPosition].is_attention = false
        mHotTopicAdapter.notifyItemChanged(
            currentPosition,
            mHotTopicAdapter.updatePayload
        )
    }

    /**
     * This handles a successful unlike by clearing the flag and lowering the count by one, for
     * example from 5 to 4.
     */
    override fun hideRefresh() {
        ToastUtils.showCancelled()
        mAdapter.data[currentPosition].is_like = false
        mAdapter.data[currentPosition].like_count--
        mAdapter.notifyItemChanged(currentPosition, mAdapter.payloadKey)
    }

    /**
     * This handles a successful report; only a toast is shown, and the list does not change.
     */
    override fun stopRefreshing() {
        ToastUtils.showSuccess("举报成功")
    }

    /**
     * This handles a successful follow. Every post whose student_id equals targetUserId is marked
     * followed, so all rows by that author change together.
     */
    override fun showProgress() {
        if (mAdapter.data.isNotEmpty()) {
            for (i in 0 until mAdapter.data.size) {
                if (mAdapter.data[i].student_id == targetUserId) {
                    mAdapter.data[i].is_attention = true
                    mAdapter.notifyItemChanged(i, mAdapter.payloadKey)
                }
            }
        }
        if (mHotUserAdapter.data.isNotEmpty()) {
            for (i in 0 until mHotUserAdapter.data.size) {
                mHotUserAdapter.data[currentPosition].is_attention = true
                mHotUserAdapter.notifyItemChanged(currentPosition, mHotUserAdapter.updatePayload)
            }
        }
    }

    /**
     * This handles a successful unfollow. Every post by targetUserId loses its followed flag, and
     * the hot-user row at currentPosition is cleared as well.
     */
    override fun hideProgress() {
        ToastUtils.showCancelled()
        if (mAdapter.data.isNotEmpty()) {
            for (i in 0 until mAdapter.data.size) {
                if (mAdapter.data[i].student_id == targetUserId) {
                    mAdapter.data[i].is_attention = false
                    mAdapter.notifyItemChanged(i, mAdapter.payloadKey)
                }
            }
        }
        if (mHotUserAdapter.data.isNotEmpty()) {
            mHotUserAdapter.data[currentPosition].is_attention = false
            mHotUserAdapter.notifyItemChanged(currentPosition, mHotUserAdapter.updatePayload)
        }
    }

    /**
     * Called with the report types. When one is chosen, the report is sent for targetPostId with
     * the chosen type, encoded as JSON.
     */
    override fun showDictionaries(bean: List<DictionaryBean>) {
        val popup = InvitationReportPopup.create(context as Activity, bean)
        popup.show(refreshLayout, Gravity.BOTTOM, 0, 0)
        popup.cancelCallback = { report ->
            showLoadingDialog()
            val map = HashMap<String, Any>()
            map["post_id"] = targetPostId
            map["report_type"] = report
            presenter.requestReport(JsonUtils.encoder.encode(map))
        }
    }

    override fun showLoading() {
    }

    /**
     * This releases the view that initView attached to the presenter.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
