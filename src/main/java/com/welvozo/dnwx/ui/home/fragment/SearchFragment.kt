/*
 * Shows search results for one category, chosen by the type string given to newInstance, with key
 * as the search text. initView picks a layout manager and adapter for that category. lazyLoad and
 * the refresh listener request page 1 from SearchPresenter, which answers through the
 * CommunityContract.CommunityView callbacks: page 1 replaces a list, and later pages are appended
 * to it. Row clicks record selectedPosition, and for some actions studentId or postId, before a
 * request is sent; the matching success callback or activity result later reads these fields to
 * update just that row. Results from detail screens come back through the launcher registered in
 * onCreate and patch the affected rows in place.
 */
package com.welvozo.dnwx.ui.home.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseFragment2
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.toast
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.AuthorBean
import com.welvozo.dnwx.bean.AuthorList
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.FreeCourseBean
import com.welvozo.dnwx.bean.FreeCourseList
import com.welvozo.dnwx.bean.HotTopicList
import com.welvozo.dnwx.bean.InvitationBean
import com.welvozo.dnwx.bean.InvitationList
import com.welvozo.dnwx.bean.ProductBean
import com.welvozo.dnwx.bean.ProductList
import com.welvozo.dnwx.bean.ResultInvitationBean
import com.welvozo.dnwx.bean.SearchBean
import com.welvozo.dnwx.bean.SearchList
import com.welvozo.dnwx.ui.community.activity.CommunityUserActivity
import com.welvozo.dnwx.ui.community.activity.InvitationDetailActivity
import com.welvozo.dnwx.ui.community.activity.TopicDetailActivity
import com.welvozo.dnwx.ui.community.adapter.ConcernUserAdapter
import com.welvozo.dnwx.ui.community.adapter.InvitationAdapter
import com.welvozo.dnwx.ui.community.adapter.TopicAdapter
import com.welvozo.dnwx.ui.home.adapter.CourseClassifyItemAdapter
import com.welvozo.dnwx.ui.home.adapter.FreeCourseAdapter
import com.welvozo.dnwx.ui.home.adapter.SearchAdapter
import com.welvozo.dnwx.ui.home.contract.CommunityContract
import com.welvozo.dnwx.ui.home.mvp.presenter.SearchPresenter
import com.app.utils.UriUtils
import com.welvozo.dnwx.view.popwindow.InvitationReportPopup
import com.welvozo.dnwx.view.popwindow.SharePopup
import com.welvozo.dnwx.wxapi.WeChatHelper
import kotlinx.android.synthetic.main.fragment_search.*

class SearchFragment : BaseFragment2(), CommunityContract.CommunityView {

    // Category chosen at creation and compared against the *_TYPE constants in every when block,
    // so an unknown value sets no adapter and sends no request.
    private var type: String = ""
    // Search text sent with every request and handed to the adapters through setKeyword,
    // updateKeyword or setSearchText.
    private var key: String = ""
    // Index of the last clicked row. The click handlers write it, and the success callbacks and
    // activity results read it. It is not reset when a list is reloaded.
    private var selectedPosition = 0

    // Set in onCreate; it launches the detail screens whose result codes 101, 103 and 104 are
    // handled there.
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    // Each category keeps its own backing list and a lazily built adapter. Only the pair matching
    // type is attached to search_rl, and the list is changed in place before the adapter is
    // notified.
    private val productList = ArrayList<ProductList>()
    private val mProductAdapter by lazy { CourseClassifyItemAdapter(context, productList) }
    private val courseList = ArrayList<FreeCourseList>()

    private val mCourseAdapter by lazy { FreeCourseAdapter(context, courseList) }
    private val informationList = ArrayList<SearchList>()
    private val mInformationAdapter by lazy { SearchAdapter(context, informationList) }
    // Read through the Preference delegate under user_id with an empty default, and passed to
    // InvitationAdapter when that adapter is first built.
    private val userId by Preference("user_id", "")

    private val invitationList = ArrayList<InvitationList>()
    private val mInvitationAdapter by lazy { InvitationAdapter(context, invitationList, userId) }

    private val topicList = ArrayList<HotTopicList>()
    private val mTopicAdapter by lazy { TopicAdapter(context, topicList) }
    private val userList = ArrayList<AuthorList>()
    private val mUserAdapter by lazy { ConcernUserAdapter(context, userList) }

    // Attached in initView and detached in onDestroy.
    private val presenter by lazy { SearchPresenter() }
    companion object {
        /**
         * Stores type and key under Type and Key, the same keys initView reads back. A fragment
         * built with the bare constructor leaves both fields empty and loads nothing.
         */
        fun newInstance(type: String, key: String): SearchFragment {
            val fragment = SearchFragment()
            val bundle = Bundle()
            bundle.putString("Type", type)
            bundle.putString("Key", key)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Values accepted for type; each selects an adapter in initView and a request in lazyLoad
         * and the refresh listeners.
         */
        const val COURSE_TYPE = "course"
        const val PRODUCT_TYPE = "product"
        const val INFORMATION_TYPE = "information"
        const val INVITATION_TYPE = "invitation"
        const val TOPIC_TYPE = "topic"
        const val USER_TYPE = "user"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search
    }

    // Reads the arguments, attaches the presenter and points mLayoutStatusView at the multiple
    // view, so the loading, empty and error states show there.
    override fun initView() {
        type = arguments?.getString("Type") ?: ""
        key = arguments?.getString("Key") ?: ""
        presenter.attachView(this)
        mLayoutStatusView = multiple
        when (type) {
            COURSE_TYPE -> {
                // setPadding takes pixels, so these insets are not scaled by screen density;
                // courses use a two-column grid.
                search_rl.setPadding(15, 0, 15, 0)
                search_rl.layoutManager =
                    GridLayoutManager(context, 2)
                search_rl.adapter = mCourseAdapter
            }
            PRODUCT_TYPE -> {
                search_rl.setPadding(30, 0, 30, 0)
                search_rl.layoutManager = LinearLayoutManager(context)
                search_rl.adapter = mProductAdapter
            }
            USER_TYPE -> {
                search_rl.layoutManager = LinearLayoutManager(context)
                search_rl.adapter = mUserAdapter
            }
            TOPIC_TYPE -> {
                search_rl.layoutManager = LinearLayoutManager(context)
                search_rl.adapter = mTopicAdapter
                // Topics are requested without a page number, so load-more is turned off for this
                // category.
                refreshLayout.setEnableLoadMore(false)
            }
            INVITATION_TYPE -> {
                search_rl.layoutManager = LinearLayoutManager(context)
                search_rl.adapter = mInvitationAdapter
            }
            INFORMATION_TYPE -> {
                search_rl.setPadding(30, 0, 30, 0)
                search_rl.layoutManager = LinearLayoutManager(context)
                search_rl.adapter = mInformationAdapter
            }
        }
    }

    override fun initEvent() {

        // Pull-to-refresh asks for page 1, which the show* callbacks treat as a full replacement
        // of the list.
        refreshLayout.setOnRefreshListener {
            when (type) {
                COURSE_TYPE -> presenter.requestFreeCourseList(1, key)
                PRODUCT_TYPE -> presenter.requestProductList(1, key)
                USER_TYPE -> presenter.requestAuthorList(1, key)
                TOPIC_TYPE -> presenter.requestHotTopics(key)
                INVITATION_TYPE -> presenter.requestInvitationList(1, key)
                INFORMATION_TYPE -> presenter.requestSearchList(1, key)
            }
        }
        // Load-more passes null instead of a page number, and its answer arrives through the
        // append callbacks such as showInvitations. For topics it repeats the full request, but
        // initView disables load-more for that category.
        refreshLayout.setOnLoadMoreListener {
            when (type) {
                COURSE_TYPE -> presenter.requestFreeCourseList(null, key)
                PRODUCT_TYPE -> presenter.requestProductList(null, key)
                USER_TYPE -> presenter.requestAuthorList(null, key)
                TOPIC_TYPE -> presenter.requestHotTopics(key)
                INVITATION_TYPE -> presenter.requestInvitationList(null, key)
                INFORMATION_TYPE -> presenter.requestSearchList(null, key)
            }
        }
        // Handles post-row actions by code. Actions 0 to 5 send a request and leave the loading
        // dialog open for dismissLoading to close; 6, 7 and 8 make no request, so they close it at
        // once. selectedPosition is saved first because every success callback for these actions
        // indexes the adapter data with it.
        mInvitationAdapter.setOnItemClick { view, position, action, bean ->
            showLoadingDialog()
            this@SearchFragment.selectedPosition = position
            val map = HashMap<String, Any>()
            when (action) {
                4 -> {
                    // studentId is kept because onFollowUserSuccess and onUnfollowUserSuccess
                    // update every post by this author, not only the clicked row.
                    studentId = bean.student_id
                    map["id"] = bean.student_id
                    presenter.followUser(JsonUtils.toJsonBody(map))
                }
                5 -> {
                    studentId = bean.student_id
                    map["id"] = bean.student_id
                    presenter.cancelFollowUser(JsonUtils.toJsonBody(map))
                }
                3 -> {
                    map["post_id"] = bean.post_id
                    presenter.cancelLikePost(JsonUtils.toJsonBody(map))
                }
                // Collect and cancel-collect pass the post id directly instead of building a JSON
                // body.
                0 -> presenter.requestCollect(bean.post_id)
                2 -> {
                    map["post_id"] = bean.post_id
                    presenter.likePost(JsonUtils.toJsonBody(map))
                }
                1 -> presenter.requestCancelCollect(bean.post_id)
                6 -> {
                    // The share popup receives the post author's id; its click codes are handled
                    // in the listener below.
                    val sharePopup = SharePopup.create(context as Activity, 0, bean.student_id)
                    dismissLoadingDialog()
                    sharePopup.show(refreshLayout, Gravity.BOTTOM, 0, 0)
                    sharePopup.clickListener = {
                        when (it) {
                            2 -> {
                                // Delete: onDeleteSuccess later removes the row at
                                // selectedPosition.
                                showLoadingDialog()
                                val map = HashMap<String, Any>()
                                map["post_id"] = bean.post_id
                                presenter.deletePost(JsonUtils.toJsonBody(map))
                            }
                            3 -> {
                                showLoadingDialog()
                                // postId must be set before the report types are requested,
                                // because showDictionary's callback reads it when building the
                                // report body.
                                postId = bean.post_id
                                presenter.requestReportTypes()
                            }
                            8 -> {
                                // Only posts with state 1 are shared; others show a tip instead.
                                // The thumbnail is a snapshot of the clicked row, sized width by
                                // width, so it is square.
                                if (bean.state == 1) {
                                    WeChatHelper.shareMiniProgram(
                                        activity as Activity,
                                        bean.title ?: bean.content ?: "",
                                        bean.title ?: bean.content ?: "",
                                        UriUtils.createViewBitmap(view, view.width, view.width),
                                        "pages/community/pages/postDetail?post_id=${bean.post_id}"
                                    )
                                } else {
                                    ToastUtils.showTip(resources.getString(R.string.invitation_share_tip))
                                }
                            }
                            0 -> {
                                // Code 0 reloads page 1 of the current category, the same request
                                // that pull-to-refresh sends.
                                when (type) {
                                    COURSE_TYPE -> presenter.requestFreeCourseList(1, key)
                                    PRODUCT_TYPE -> presenter.requestProductList(1, key)
                                    USER_TYPE -> presenter.requestAuthorList(1, key)
                                    TOPIC_TYPE -> presenter.requestHotTopics(key)
                                    INVITATION_TYPE -> presenter.requestInvitationList(1, key)
                                    INFORMATION_TYPE -> presenter.requestSearchList(1, key)
                                }
                            }
                        }
                    }
                }
                7 -> {
                    dismissLoadingDialog()
                    // Opened through resultLauncher so that result code 101 can patch this post's
                    // counters when the detail screen closes.
                    val intent = Intent(context, InvitationDetailActivity::class.java)
                    intent.putExtra("POST_ID", bean.post_id)
                    resultLauncher?.launch(intent)
                }
                8 -> {
                    dismissLoadingDialog()
                    // Opens the author's page directly, not through resultLauncher, so no result
                    // comes back on this path.
                    CommunityUserActivity.launch(context, bean.student_id)
                }
            }
        }
        // Topic rows: action 0 follows or unfollows, depending on the row's current is_attention;
        // action 1 opens the topic detail, whose result code 103 is handled in onCreate.
        mTopicAdapter.onItemClick = { action, position, bean ->
            this@SearchFragment.selectedPosition = position
            when (action) {
                0 -> {
                    showLoadingDialog()
                    val map = HashMap<String, Any>()
                    map["theme_id"] = bean.theme_id
                    if (bean.is_attention) {
                        presenter.cancelFollowTopic(JsonUtils.toJsonBody(map))
                    } else {
                        presenter.followTopic(JsonUtils.toJsonBody(map))
                    }
                }
                1 -> {
                    val intent = Intent(context, TopicDetailActivity::class.java)
                    intent.putExtra("theme_id", bean.theme_id)
                    resultLauncher?.launch(intent)
                }
            }
        }
        // User rows: action 1 follows or unfollows, depending on the row's is_attention; action 0
        // opens the user page and expects result code 104.
        mUserAdapter.onItemClick = { action, position, bean ->
            this@SearchFragment.selectedPosition = position
            when (action) {
                1 -> {
                    showLoadingDialog()
                    val map = HashMap<String, Any>()
                    map["id"] = bean.id
                    if (bean.is_attention) {
                        presenter.cancelFollowUser(JsonUtils.toJsonBody(map))
                    } else {
                        presenter.followUser(JsonUtils.toJsonBody(map))
                    }
                }
                0 -> {
                    val intent = Intent(context, CommunityUserActivity::class.java)
                    intent.putExtra("ID", bean.id)
                    resultLauncher?.launch(intent)
                }
            }
        }
    }

    // Shows the loading view and requests page 1 for the category. type is empty until initView
    // has read the arguments, and in that case nothing is requested.
    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        when (type) {
            COURSE_TYPE -> presenter.requestFreeCourseList(1, key)
            PRODUCT_TYPE -> presenter.requestProductList(1, key)
            USER_TYPE -> presenter.requestAuthorList(1, key)
            TOPIC_TYPE -> presenter.requestHotTopics(key)
            INVITATION_TYPE -> presenter.requestInvitationList(1, key)
            INFORMATION_TYPE -> presenter.requestSearchList(1, key)
        }
    }

    // Author of the last post followed or unfollowed from a post row.
    private var studentId = ""
    // Post picked for reporting; read by showDictionary's callback.
    private var postId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate because AndroidX requires registerForActivityResult to be called
        // before the fragment is started.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            when (it.resultCode) {
                103 -> {
                    // These extras are read with safe calls, so they are null only when no data
                    // Intent came back; the null check therefore skips the update when the result
                    // carries no data.
                    val isConcern = it.data?.getBooleanExtra("DATA", false)
                    val concernNum = it.data?.getIntExtra("CONCERN_NUM", 0)
                    val invitationNum = it.data?.getIntExtra("INVITATION_NUM", 0)
                    if (isConcern != null && concernNum != null && invitationNum != null) {
                        // Updates the topic at selectedPosition, the row that opened the detail
                        // screen, and refreshes it with the adapter's partial payload.
                        topicList[selectedPosition].is_attention = isConcern
                        topicList[selectedPosition].attention_count = concernNum
                        topicList[selectedPosition].post_count = invitationNum
                        mTopicAdapter.notifyItemChanged(selectedPosition, mTopicAdapter.refreshPayload)
                    }
                }
                104 -> {
                    val  isConcern = it.data?.getBooleanExtra("DATA", false)
                    val  userId = it.data?.getStringExtra("USER_ID")
                    val  fansNum = it.data?.getIntExtra(
                        "FANS_NUM",
                        0
                    )
                    // The row is updated only if selectedPosition is inside the list and that
                    // row's id equals the returned USER_ID, so a list reloaded in the meantime is
                    // not patched at the wrong row. A missing FANS_NUM gives 0.
                    if (isConcern != null && userId != null && selectedPosition < userList.size && userList[selectedPosition].id == userId) {
                        userList[selectedPosition].attention_count = fansNum ?: 0
                        userList[selectedPosition].is_attention = isConcern
                        mUserAdapter.notifyItemChanged(selectedPosition, mUserAdapter.payloadType)
                    }
                }
                101 -> {
                    // Cast to a nullable type, so a missing DATA extra yields null and the block
                    // is skipped.
                    val invitation =
                        it.data?.getSerializableExtra("DATA") as ResultInvitationBean?
                    if (invitation != null) {
                        // Every row is checked. The matching post gets the collect, like and count
                        // values, and every post by the same author gets the follow state. For
                        // example, three posts by one author all change their follow state, and a
                        // row that matches both tests is notified twice.
                        invitationList.forEachIndexed { index, bean ->
                            if (bean.post_id == invitation.post_id) {
                                invitationList[index].is_collect = invitation.is_collect
                                invitationList[index].is_like = invitation.is_like
                                invitationList[index].like_count = invitation.like_count
                                invitationList[index].comment_count = invitation.comment_count
                                mInvitationAdapter.notifyItemChanged(
                                    index,
                                    mInvitationAdapter.payloadKey
                                )
                            }
                            if (bean.student_id == invitation.student_id) {
                                invitationList[index].is_attention = invitation.is_attention
                                mInvitationAdapter.notifyItemChanged(
                                    index,
                                    mInvitationAdapter.payloadKey
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showAuthor(bean: AuthorBean) {
        // Full replacement for page 1 of users, with the server's count in the header. If list is
        // null, the header still changes but the old rows stay.
        tv_num.text = "共找到${bean.count}个相关内容"
        bean.list?.let {
            userList.clear()
            userList.addAll(it)
            mUserAdapter.setKeyword(key)
            mUserAdapter.notifyDataSetChanged()
        }
    }

    // In the post category, every post by studentId is marked as followed. Otherwise the clicked
    // user row gains one follower, so an attention_count of 12 becomes 13.
    override fun onFollowUserSuccess() {
        ToastUtils.showToast("关注成功")
        if (type == INVITATION_TYPE) {
            mInvitationAdapter.data.forEachIndexed{ index, any ->
                if ((any as InvitationList).student_id == studentId) {
                    (mInvitationAdapter.data[index] as InvitationList).is_attention = true
                    mInvitationAdapter.notifyItemChanged(index,
                        mInvitationAdapter.payloadKey)
                }
            }
        } else {
            (mUserAdapter.data[selectedPosition] as AuthorList).attention_count += 1
            (mUserAdapter.data[selectedPosition] as AuthorList).is_attention = true
            mUserAdapter.notifyItemChanged(
                selectedPosition,
                mUserAdapter.payloadType
            )
        }
    }

    override fun showHotSearch(bean: List<String>) {

    }

    @SuppressLint("SetTextI18n")
    override fun showHotTopics(bean: List<HotTopicList>) {
        // An empty result switches to the empty view and leaves topicList unchanged. The header
        // shows the list size because no total is supplied.
        if (bean.isEmpty()) {
            freshEmpty()
        } else {
            tv_num.text = "共找到${bean.size}个相关内容"
            topicList.clear()
            topicList.addAll(bean)
            mTopicAdapter.updateKeyword(key)
            mTopicAdapter.notifyDataSetChanged()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showProduct(bean: ProductBean) {
        // Replaces the whole list; later pages go through showCommunityProducts.
        tv_num.text = "共找到${bean.count}个相关内容"
        productList.clear()
        productList.addAll(bean.list)
        mProductAdapter.updateKeyword(key)
        mProductAdapter.notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun showFreeCourse(bean: FreeCourseBean) {
        // Page 1 of courses replaces the grid's rows and passes key to the adapter.
        tv_num.text = "共找到${bean.count}个相关内容"
        courseList.clear()
        courseList.addAll(bean.list)
        mCourseAdapter.setKeyword(key)
        mCourseAdapter.notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun showSearch(bean: SearchBean) {
        tv_num.text = "共找到${bean.count}个相关内容"
        informationList.clear()
        informationList.addAll(bean.list)
        mInformationAdapter.setSearchText(key)
        mInformationAdapter.notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun showInvitation(bean: InvitationBean) {
        // Page 1 of posts replaces invitationList, which every post-row action and result code 101
        // later index into.
        tv_num.text = "共找到${bean.count}个相关内容"
        invitationList.clear()
        invitationList.addAll(bean.list)
        mInvitationAdapter.setKeyword(key)
        mInvitationAdapter.notifyDataSetChanged()
    }

    // Called with the report types after share-popup code 3. The chosen type is posted together
    // with the postId saved at that click.
    override fun showDictionary(bean: List<DictionaryBean>) {
        val popup = InvitationReportPopup.create(
            context as Activity, bean
        )
        popup.show(refreshLayout, Gravity.BOTTOM, 0, 0)
        popup.cancelCallback = {
            showLoadingDialog()
            val map = HashMap<String, Any>()
            map["post_id"] = postId
            map["report_type"] = it
            presenter.reportPost(JsonUtils.toJsonBody(map))
        }
    }

    // The topic follow callbacks flip is_attention on the row at selectedPosition and leave its
    // attention count unchanged.
    override fun onUnfollowTopicSuccess() {
        ToastUtils.showCancelSuccess()
        (mTopicAdapter.data[selectedPosition] as HotTopicList).is_attention = false
        mTopicAdapter.notifyItemChanged(
            selectedPosition,
            mTopicAdapter.refreshPayload
        )
    }

    // Marks the post at selectedPosition as collected; onCancelCollectSuccess clears the same
    // flag.
    override fun onCollectSuccess() {
        ToastUtils.showToast("收藏成功")
        (mInvitationAdapter.data[selectedPosition] as InvitationList).is_collect = true
        mInvitationAdapter.notifyItemChanged(
            selectedPosition,
            mInvitationAdapter.payloadKey
        )
    }

    override fun onFollowSuccess() {
        ToastUtils.showToast("关注成功")
        (mTopicAdapter.data[selectedPosition] as HotTopicList).is_attention = true
        mTopicAdapter.notifyItemChanged(
            selectedPosition,
            mTopicAdapter.refreshPayload
        )
    }

    // Counts change locally by one instead of being reloaded: like_count 4 becomes 5 here and goes
    // back to 4 in onCancelLikeSuccess.
    override fun onLikeSuccess() {
        ToastUtils.showToast("点赞成功")
        (mInvitationAdapter.data[selectedPosition] as InvitationList).is_like = true
        (mInvitationAdapter.data[selectedPosition] as InvitationList).like_count += 1
        mInvitationAdapter.notifyItemChanged(
            selectedPosition,
            mInvitationAdapter.payloadKey
        )
    }

    override fun onCancelLikeSuccess() {
        ToastUtils.showCancelSuccess()
        (mInvitationAdapter.data[selectedPosition] as InvitationList).is_like = false
        (mInvitationAdapter.data[selectedPosition] as InvitationList).like_count -= 1
        mInvitationAdapter.notifyItemChanged(
            selectedPosition,
            mInvitationAdapter.payloadKey
        )
    }

    // Removes the row from the backing list and notifies only that position, so the rows after it
    // shift up by one.
    override fun onDeleteSuccess() {
        ToastUtils.showToast("删除成功")
        invitationList.removeAt(selectedPosition)
        mInvitationAdapter.notifyItemRemoved(selectedPosition)
    }

    override fun onCancelCollectSuccess() {
        ToastUtils.showCancelSuccess()
        (mInvitationAdapter.data[selectedPosition] as InvitationList).is_collect = false
        mInvitationAdapter.notifyItemChanged(
            selectedPosition,
            mInvitationAdapter.payloadKey
        )
    }

    override fun showLoading() {
    }

    override fun onReportSuccess() {
        ToastUtils.showToast("举报成功")
    }

    // Mirror of onFollowUserSuccess: post rows by studentId lose the follow flag, or the selected
    // user row loses one follower.
    override fun onUnfollowUserSuccess() {
        ToastUtils.showCancelSuccess()
        if (type == INVITATION_TYPE) {
            mInvitationAdapter.data.forEachIndexed { index, any ->
                if ((any as InvitationList).student_id == studentId) {
                    (mInvitationAdapter.data[index] as InvitationList).is_attention = false
                    mInvitationAdapter.notifyItemChanged(index, mInvitationAdapter.payloadKey)
                }
            }
        } else {
            (mUserAdapter.data[selectedPosition] as AuthorList).is_attention = false
            (mUserAdapter.data[selectedPosition] as AuthorList).attention_count -= 1
            mUserAdapter.notifyItemChanged(
                selectedPosition,
                mUserAdapter.payloadType
            )
        }
    }

    // Ends every waiting state at once: the status view, the dialog, refresh and load-more,
    // whichever of them was active.
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    // Append path for later pages. start is the old size, so with 20 rows and 10 new ones the
    // adapter is told about positions 20 to 29.
    override fun showAuthors(list: List<AuthorList>?) {
        list?.let {
            val start = userList.size
            userList.addAll(it)
            mUserAdapter.notifyItemRangeInserted(start, it.size)
        }
    }

    // Appends a page of products and notifies only the new range, keeping the existing rows bound.
    override fun showCommunityProducts(bean: List<ProductList>) {
        val start = productList.size
        productList.addAll(bean)
        mProductAdapter.notifyItemRangeInserted(start, bean.size)
    }

    override fun showCommunityFreeCourses(bean: List<FreeCourseList>) {
        val start = courseList.size
        courseList.addAll(bean)
        mCourseAdapter.notifyItemRangeInserted(start, bean.size)
    }

    override fun showSearchResults(bean: List<SearchList>) {
        val start = informationList.size
        informationList.addAll(bean)
        mInformationAdapter.notifyItemRangeInserted(start, bean.size)
    }

    override fun showInvitations(bean: List<InvitationList>) {
        val start = invitationList.size
        invitationList.addAll(bean)
        mInvitationAdapter.notifyItemRangeInserted(start, bean.size)
    }

    // No more pages: the footer shows its end state and load-more stops asking.
    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    // Any error turns load-more off. A network error shows the no-network view without a message;
    // other errors show the error view and toast msg.
    override fun showError(msg: String, errorCode: Int) {
        refreshLayout.setEnableLoadMore(false)
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            toast(msg)
        }
    }

    // Empty result: load-more is turned off and the empty view is shown in place of the list.
    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    // Detaches this view from the presenter that initView attached.
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
