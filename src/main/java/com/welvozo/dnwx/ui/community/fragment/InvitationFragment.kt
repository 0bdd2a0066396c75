/*
 * Shows one paged list of community posts in a pull-to-refresh list, where the list kind and its
 * plate, topic or section id come from fragment arguments. A presenter loads the pages and answers
 * through the View2 callbacks, which replace, append or patch rows in the shared items list that
 * the adapter renders. Row clicks store the row index or author id in fields before calling the
 * presenter, and the matching success callback reads those fields back to update the affected
 * rows. Detail and user screens are opened through a result launcher whose returned data is merged
 * back into matching rows.
 */
package com.welvozo.dnwx.ui.community.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseFragment2
import com.welletec.baselibs.livedata.UserInfoLiveData
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.InvitationList
import com.welvozo.dnwx.bean.ResultInvitationBean
import com.welvozo.dnwx.ui.community.activity.CommunityUserActivity
import com.welvozo.dnwx.ui.community.activity.InvitationDetailActivity
import com.welvozo.dnwx.ui.community.adapter.InvitationAdapter
import com.welvozo.dnwx.ui.community.contract.InvitationSearchContract
import com.welvozo.dnwx.ui.community.mvp.presenter.HotContentPresenter
import com.app.utils.UriUtils
import com.welvozo.dnwx.view.popwindow.InvitationReportPopup
import com.welvozo.dnwx.view.popwindow.SharePopup
import com.welvozo.dnwx.wxapi.WeChatHelper
import kotlinx.android.synthetic.main.fragment_hot_content.*

class InvitationFragment : BaseFragment2(), InvitationSearchContract.View2 {

    // Index of the last clicked row; the like, collect and delete callbacks patch this index, so
    // they rely on the list not shifting between the click and the reply.
    private var position = 0
    private var plateId = ""
    private var type = ""
    private var argUserId: String? = null
    private val userIdPref = Preference("user_id", "")
    // Read through the preference delegate, so each access gives the stored id at that moment.
    private val userId by userIdPref
    private val items: ArrayList<InvitationList> = arrayListOf()
    // Lazy, so the adapter is built on first use with the user id stored at that time; it wraps
    // the same items list that the callbacks mutate.
    private val mAdapter by lazy { InvitationAdapter(context, items, userId) }
    private val presenter by lazy { HotContentPresenter() }

    // Author of the last follow or unfollow click, matched against every row when the reply
    // arrives.
    private var targetStudentId = ""
    // Post chosen for reporting, read later when a report reason is picked.
    private var postId = ""

    companion object {
        const val HOT = "hot"
        const val NEW: String = "new"
        const val USER = "user"
        const val TOPIC_HOT = "topic_hot"
        const val TOPIC_NEW = "topic_new"
        const val SECTION_HOT = "section_hot"
        const val SECTION_NEW = "section_new"

        /**
         * The user id is stored only when it differs from the current stored user id, so passing
         * the signed-in user's own id leaves argUserId null in USER lists.
         */
        fun create(plate_id: String, type: String, userId: String? = null): InvitationFragment {
            val fragment = InvitationFragment()
            val bundle = Bundle()
            bundle.putString("PlateId", plate_id)
            bundle.putString("Type", type)
            bundle.putString("PlateId", plate_id)
            if (userId != fragment.userId) {
                bundle.putString("UserId", userId)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_hot_content
    }

    // Reads the arguments before the first load, so lazyLoad sees the final type and ids.
    override fun initView() {
        this.arguments?.getString("PlateId")?.let { plateId = it }
        this.arguments?.getString("Type")?.let { type = it }
        this.arguments?.getString("UserId")?.let { argUserId = it }
        mLayoutStatusView = multiple
        presenter.attachView(this)
        rl_content.layoutManager = LinearLayoutManager(context)
        rl_content.adapter = mAdapter
        // HOT lists are a single fixed page, so pull-to-refresh and auto load-more are turned off
        // only for them.
        if (type != HOT) {
            refreshLayout.setEnableAutoLoadMore(true)
            refreshLayout.setEnableRefresh(true)
        } else {
            refreshLayout.setEnableAutoLoadMore(false)
            refreshLayout.setEnableRefresh(false)
        }
    }

    // Shows the loading state and always asks for page 1; the SECTION kinds share one request and
    // differ only by 0 for hot and 1 for new.
    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        when (type) {
            HOT -> presenter.requestHotList(plateId, 1)
            NEW -> presenter.requestNewList(plateId, 1)
            USER -> presenter.requestUserList(argUserId, 1)
            TOPIC_HOT-> presenter.requestTopicHotList(plateId,1)
            TOPIC_NEW-> presenter.requestTopicNewList(plateId,1)
            SECTION_HOT-> presenter.requestSectionList(plateId,0,1)
            SECTION_NEW-> presenter.requestSectionList(plateId,1,1)
        }
    }

    override fun initEvent() {
        // Refresh repeats the first-page request of lazyLoad but without the loading view, since
        // the refresh header is already visible.
        refreshLayout.setOnRefreshListener {
            val integer: Int? = 1
            when (type) {
                HOT -> presenter.requestHotList(plateId, integer)
                NEW -> presenter.requestNewList(plateId, integer)
                USER -> presenter.requestUserList(argUserId, integer)
                TOPIC_HOT-> presenter.requestTopicHotList(plateId,integer)
                TOPIC_NEW-> presenter.requestTopicNewList(plateId,integer)
                SECTION_HOT-> presenter.requestSectionList(plateId,0,integer)
                SECTION_NEW-> presenter.requestSectionList(plateId,1,integer)
            }
        }
        // Load-more sends null where refresh sends 1, for every list kind.
        refreshLayout.setOnLoadMoreListener {
            when (type) {
                HOT -> presenter.requestHotList(plateId, null)
                NEW -> presenter.requestNewList(plateId, null)
                USER -> presenter.requestUserList(argUserId, null)
                TOPIC_HOT-> presenter.requestTopicHotList(plateId, null)
                TOPIC_NEW-> presenter.requestTopicNewList(plateId, null)
                SECTION_HOT-> presenter.requestSectionList(plateId,0,null)
                SECTION_NEW-> presenter.requestSectionList(plateId,1,null)
            }
        }

        // The back-to-top button appears only past 10000 px of scroll, so scrollY 10001 shows it
        // and 10000 hides it.
        scrollableView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY > 10000) {
                btn_slide_top.visibility = View.VISIBLE
            } else {
                btn_slide_top.visibility = View.GONE
            }
        })

        btn_slide_top.setOnClickListener {
            scrollableView.fullScroll(View.FOCUS_UP)
        }

        // Click type picks the action; types 0 to 5 wait on a presenter reply, so the loading
        // dialog started here is closed by dismissLoading, while types 6 to 8 close it right away.
        mAdapter.setOnItemClick { v, pos, type, bean ->
            showLoadingDialog()
            val map = HashMap<String, Any>()
            position = pos
            when (type) {
                0 -> {
                    // Collect and uncollect send the raw post id, while like, unlike and follow
                    // send a JSON body built from the map.
                    presenter.requestCollect(bean.post_id)
                }
                1 -> {
                    presenter.requestCancelCollect(bean.post_id)
                }
                2 -> {
                    map["post_id"] = bean.post_id
                    presenter.requestLike(JsonUtils.encode(map))
                }
                3 -> {
                    map["post_id"] = bean.post_id
                    presenter.requestCancelLike(JsonUtils.encode(map))
                }
                4 -> {
                    targetStudentId = bean.student_id
                    //添加关注
                    map["id"] = bean.student_id
                    presenter.requestAddFollow(JsonUtils.encode(map))
                }
                5 -> {
                    //取消关注
                    targetStudentId = bean.student_id
                    map["id"] = bean.student_id
                    presenter.requestCancelFollow(JsonUtils.encode(map))
                }
                6 -> {
                    //更多，分享、删除、举报
                    val popup = SharePopup.create(context as Activity, 0, bean.student_id)
                    dismissLoadingDialog()
                    popup.show(refreshLayout, Gravity.BOTTOM, 0, 0)
                    popup.clickListener = {
                        when (it) {
                            0 -> {
                                reloadCurrent()
                            }
                            8 -> {
                                // Sharing is allowed only when the post state is 1; otherwise a
                                // tip toast is shown.
                                if (bean.state == 1) {
                                    val title = bean.title ?: bean.content ?: ""
                                    val s = bean.title ?: bean.content ?: ""
                                    // The same text, title or else content or else empty, serves
                                    // as both title and description, and the preview is a square
                                    // bitmap of the clicked view, width by width.
                                    WeChatHelper.shareMiniProgram(
                                        activity as Activity, title, s,
                                        UriUtils.createViewBitmap(v, v.width, v.width),
                                        "pages/community/pages/postDetail?post_id=${bean.post_id}"
                                    )
                                } else {
                                    ToastUtils.showToast(
                                        resources.getString(R.string.invitation_share_tip)
                                    )
                                }
                            }
                            2 -> {
                                // Deletion runs only after the confirm dialog; its success arrives
                                // in showLoadMoreFailed, which removes the row at position.
                                BaseDialog.show(
                                    childFragmentManager,
                                    "是否删除该帖子"
                                )
                                    .setOnConfirmListener {
                                        showLoadingDialog()
                                        val dialogMap = HashMap<String, Any>()
                                        dialogMap["post_id"] = bean.post_id
                                        presenter.requestDeletePost(JsonUtils.encode(dialogMap))
                                    }
                            }
                            3 -> {
                                showLoadingDialog()
                                // The post is kept in postId because showDictionaries sends the
                                // report for it later.
                                postId = bean.post_id
                                // The reply to this request arrives in showDictionaries, which
                                // opens the reason picker.
                                presenter.loadMore()
                            }
                        }
                    }
                }
                7 -> {
                    //帖子详情
                    dismissLoadingDialog()
                    val intent = Intent(context, InvitationDetailActivity::class.java)
                    intent.putExtra("POST_ID", bean.post_id)
                    // Null-safe because the launcher is assigned only in onCreate.
                    resultLauncher?.launch(intent)
                }
                8 -> {
                    //用户
                    dismissLoadingDialog()
                    // Opening the user screen is skipped when already inside it, so the screens
                    // don't stack.
                    if (activity !is CommunityUserActivity) {
                        val intent = Intent(context, CommunityUserActivity::class.java)
                        intent.putExtra("ID", bean.student_id)
                        resultLauncher?.launch(intent)
                    }
                }

            }
        }
    }

    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    // The result launcher has to be registered here, before the fragment starts, as the Activity
    // Result API requires.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // Code 101 carries a changed post from the detail screen; code 104 carries a
                // follow flag for one user id.
                when (it?.resultCode) {
                    101 -> {
                        val data =
                            it?.data?.getSerializableExtra("DATA") as ResultInvitationBean?
                        if (data != null) {
                            // Each row is checked twice: a post id match copies like, collect and
                            // count fields, and an author match copies the follow flag, so one row
                            // may be notified twice.
                            for (i in 0 until items.size) {
                                if (items[i].post_id == data.post_id) {
                                    items[i].is_collect = data.is_collect
                                    items[i].is_like = data.is_like
                                    items[i].like_count = data.like_count
                                    items[i].comment_count = data.comment_count
                                    mAdapter.notifyItemChanged(i, mAdapter.payloadKey)
                                }
                                if (items[i].student_id == data.student_id) {
                                    items[i].is_attention = data.is_attention
                                    mAdapter.notifyItemChanged(i, mAdapter.payloadKey)
                                }
                            }
                        }
                    }
                    104 -> {
                        // Defaults to false when the extra is missing, so only a missing USER_ID
                        // stops the update.
                        val attentionData =
                            it?.data?.getBooleanExtra("DATA", false)
                        val userId = it?.data?.getStringExtra("USER_ID")
                        if (attentionData != null && userId != null) {
                            for (i in 0 until items.size) {
                                if (items[i].student_id == userId) {
                                    items[i].is_attention = attentionData
                                    mAdapter.notifyItemChanged(i, mAdapter.payloadKey)
                                }
                            }
                        }
                    }
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the presenter in onDestroy keeps late replies from reaching a destroyed view.
        presenter.detachView()
    }

    // A first-page result replaces the whole list and turns load-more back on after an earlier
    // empty or error state.
    override fun showInvitations(bean: List<InvitationList>) {
        refreshLayout.setEnableLoadMore(true)
        items.clear()
        items.addAll(bean)
        mAdapter.notifyDataSetChanged()
    }


    // Appends a page and notifies only the new range, so 20 rows plus 10 new gives an insert at 20
    // with count 10.
    override fun setLoadMore(bean: List<InvitationList>) {
        val start = items.size
        items.addAll(bean)
        mAdapter.notifyItemRangeInserted(start, bean.size)
    }

    // Marks the list as having no more pages, so later scrolls stop triggering load-more.
    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    override fun showLoading() {
    }

    // Shared end of every request, closing both refresh and load-more indicators and the loading
    // dialog.
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        dismissLoadingDialog()
    }

    // Called when a report succeeds.
    override fun stopRefreshing() {
        ToastUtils.showSuccess("举报成功")
    }

    // Load-more is disabled on any error; a network error shows the no-network view with no toast,
    // any other code shows the error view and the message.
    override fun showError(msg: String, errorCode: Int) {
        refreshLayout.setEnableLoadMore(false)
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(msg)
        }
    }

    // Reloads page 1 for the current list kind with the same branches as pull-to-refresh, used
    // after the share popup returns code 0.
    fun reloadCurrent() {
        val integer:Int? = 1
        when (type) {
            HOT -> presenter.requestHotList(plateId, integer)
            NEW -> presenter.requestNewList(plateId, integer)
            USER -> presenter.requestUserList(argUserId, integer)
            TOPIC_HOT-> presenter.requestTopicHotList(plateId,integer)
            TOPIC_NEW-> presenter.requestTopicNewList(plateId,integer)
            SECTION_HOT-> presenter.requestSectionList(plateId,0,integer)
            SECTION_NEW-> presenter.requestSectionList(plateId,1,integer)
        }
    }

    // Called after a successful delete and removes the row at the stored position.
    override fun showLoadMoreFailed() {
        ToastUtils.showSuccess("删除成功")
        items.removeAt(position)
        mAdapter.notifyItemRemoved(position)
    }

    // Optimistic counters aren't used; the like count changes only after the server confirms, for
    // example 4 becoming 5.
    override fun showRetry() {
        //点赞成功
        (mAdapter.data[position]).is_like = true
        (mAdapter.data[position]).like_count += 1
        mAdapter.notifyItemChanged(position, mAdapter.payloadKey)
    }

    override fun hideEmptyView() {
        //收藏成功
        (mAdapter.data[position]).is_collect = true
        mAdapter.notifyItemChanged(position, mAdapter.payloadKey)
    }

    // Every row by the unfollowed author is cleared, since one author can have several posts in
    // the list.
    override fun hideProgress() {
        //取消关注成功
        for (i in 0 until mAdapter.data.size) {
            if ((mAdapter.data[i]).student_id == targetStudentId) {
                (mAdapter.data[i]).is_attention = false
                mAdapter.notifyItemChanged(i, mAdapter.payloadKey)
            }
        }
        // In USER lists the hosting activity is assumed to be CommunityUserActivity, so its header
        // follow state is updated too.
        if (type == USER) {
            (activity as CommunityUserActivity).setFollowState(false)
        }
    }

    override fun showProgress() {
        //关注成功
        for (i in 0 until mAdapter.data.size) {
            if ((mAdapter.data[i]).student_id == targetStudentId) {
                (mAdapter.data[i]).is_attention = true
                mAdapter.notifyItemChanged(i, mAdapter.payloadKey)
            }
        }
        if (type == USER) {
            (activity as CommunityUserActivity).setFollowState(true)
        }
    }

    // Mirrors showRetry, taking one off the like count and clearing the flag.
    override fun hideRefresh() {
        //取消点赞
        (mAdapter.data[position]).like_count -= 1
        (mAdapter.data[position]).is_like = false
        mAdapter.notifyItemChanged(position, mAdapter.payloadKey)
    }

    override fun showLoadMoreEnd() {
        //取消收藏
        (mAdapter.data[position]).is_collect = false
        mAdapter.notifyItemChanged(position, mAdapter.payloadKey)
    }

    // Avatar captured when the fragment is built, compared on each resume.
    private var headPhoto = UserInfoLiveData.value?.head_photo

    // If the stored avatar changed while away, all rows are redrawn.
    override fun onResume() {
        super.onResume()
        if (headPhoto != UserInfoLiveData.value?.head_photo) {
            headPhoto = UserInfoLiveData.value?.head_photo
            mAdapter.notifyDataSetChanged()
        }
    }

    // Public entry for the host to set every row's follow flag at once, as when following a whole
    // profile.
    public fun setAllAttention(attention: Boolean) {
        for (i in 0 until items.size) {
            items[i].is_attention = attention
            mAdapter.notifyItemChanged(i, mAdapter.payloadKey)
        }
    }

    // The picked reason reaches cancelCallback, which sends the report with the post id kept
    // earlier; success ends in stopRefreshing.
    override fun showDictionaries(bean: List<DictionaryBean>) {
        val popup = InvitationReportPopup.create(context as Activity, bean)
        popup.show(refreshLayout, Gravity.BOTTOM, 0, 0)
        popup.cancelCallback = {
            showLoadingDialog()
            val map = HashMap<String, Any>()
            map["post_id"] = postId
            map["report_type"] = it
            presenter.requestReport(JsonUtils.encode(map))
        }
    }
}
