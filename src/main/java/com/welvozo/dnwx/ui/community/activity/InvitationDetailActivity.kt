/*
 * Shows one community post, loaded by the id passed in the launch intent, and turns presenter
 * callbacks into UI changes. initData builds the comment and like fragments that the pager shows,
 * start asks the presenter for the detail, and showDetail fills the header, body, images and the
 * like, collect and follow buttons from the result. Like, collect and follow clicks only send
 * requests; selection and counts change later in the show callbacks or when the user page returns.
 * The like button's text doubles as the like count and is parsed back to an Int when the screen
 * closes through the back button or the back key, which both return the post's state with result
 * code 101.
 */
package com.welvozo.dnwx.ui.community.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager2.widget.ViewPager2

import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.ImagePreviewer
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.InvitationList
import com.welvozo.dnwx.bean.ResultInvitationBean
import com.welvozo.dnwx.ui.community.contract.InvitationDetailContract
import com.welvozo.dnwx.ui.community.adapter.ImgAdapter
import com.welvozo.dnwx.ui.community.fragment.InvitationCommentFragment
import com.welvozo.dnwx.ui.community.fragment.InvitationLikeFragment
import com.welvozo.dnwx.ui.community.mvp.presenter.InvitationDetailPresenter
import com.welvozo.dnwx.view.dialog.InvitationEditDialog
import com.welvozo.dnwx.view.popwindow.InvitationReportPopup
import com.welvozo.dnwx.view.popwindow.SharePopup
import com.welvozo.dnwx.wxapi.WeChatHelper
import com.app.utils.EmojiUtils
import com.app.utils.HtmlUtils
import com.app.utils.ImageLoader
import com.app.utils.TimeUtils
import com.app.utils.UriUtils
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zzhoujay.richtext.CacheType
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText
import com.zzhoujay.richtext.callback.OnImageClickListener
import kotlinx.android.synthetic.main.activity_invitation_detail.*
import kotlin.math.abs

class InvitationDetailActivity : BaseActivity(), InvitationDetailContract.View2 {
    companion object Launcher {
        /**
         * Puts the post id under "POST_ID", the key initData reads back. Nothing is started when
         * the context is null.
         */
        fun launch(
            context: Context?, postId: String
        ) {
            val intent = Intent(context, InvitationDetailActivity::class.java)
            intent.putExtra("POST_ID", postId)
            context?.startActivity(intent)
        }
    }

    private var commentFragment: InvitationCommentFragment? = null
    private var likeFragment: InvitationLikeFragment? = null
    /**
     * Copied from the post in showDetail. The share branch in the more-popup only shares when it
     * equals 1.
     */
    private var state: Int = 0
    /**
     * Set from the post's comment_count in showDetail and replaced by updateTabCount for the
     * comment fragment. It goes into the result bean on exit.
     */
    private var commentCount: Int = 0
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    private val userId: String by Preference("user_id", "")
    /**
     * Author id of the post. It stays empty until showDetail runs and is compared with userId to
     * decide whether follow buttons appear.
     */
    private var studentId: String = ""
    private val fragments = ArrayList<Fragment>()
    /**
     * Wraps the same list that initData fills, so the pager's page order follows the order of the
     * adds there.
     */
    private val mAdapter by lazy { BaseFragmentAdapter2(this, fragments) }
    private val imgUrls = ArrayList<String>()
    /**
     * Shares imgUrls, which showDetail clears and refills before the adapter is attached to the
     * grid.
     */
    private val mImgAdapter by lazy { ImgAdapter(this, imgUrls) }
    private val presenter by lazy { InvitationDetailPresenter() }
    private var postId = ""
    /**
     * Text used as both title and description when sharing: the post title for post_type 0, the
     * body otherwise.
     */
    private var content = ""
    /**
     * Ends all three loading indicators at once: the status view, the blocking dialog and a
     * pull-to-refresh in progress.
     */
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
        refreshLayout.finishRefresh()
    }

    override fun initData() {
        // A missing extra becomes an empty id, and that empty id is still sent with every request.
        postId = intent.getStringExtra("POST_ID") ?: ""
        presenter.attachView(this)
        commentFragment = InvitationCommentFragment.newInstance(postId)
        likeFragment =
            InvitationLikeFragment.newInstance(postId)
        // Clearing first keeps the list at two pages if this runs again. The comments page must
        // stay at index 0 and likes at 1, which the tab clicks and updateTabStyle assume.
        fragments.clear()
        fragments.add(commentFragment!!)
        fragments.add(likeFragment!!)
    }

    override fun initEvent() {
        // A pull refresh reloads the detail and both fragments. The refresh spinner stops in
        // dismissLoading.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                presenter.requestInvitationDetail(postId)
                commentFragment?.reloadComments()
                likeFragment?.refresh()
            }
        })
        appbar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(layout: AppBarLayout, verticalOffset: Int) {
                // Collapses to the compact header past five sixths of the scroll range; for
                // example, with a range of 600 the threshold is 500, so an offset of -520 shows
                // the compact row.
                if (abs(verticalOffset) > appbar.totalScrollRange / 1.2) {
                    titleName.visibility = View.GONE
                    user_img2.visibility = View.VISIBLE
                    tv_user_name2.visibility = View.VISIBLE
                    tv_time2.visibility = View.VISIBLE
                    // The compact follow button is shown only for other users' posts, matching
                    // showDetail, which hides both follow buttons for the user's own post.
                    if (userId != studentId) {
                        btn_concern2.visibility = View.VISIBLE
                    }
                } else {
                    titleName.visibility = View.VISIBLE
                    user_img2.visibility = View.GONE
                    tv_user_name2.visibility = View.GONE
                    tv_time2.visibility = View.GONE
                    btn_concern2.visibility = View.GONE

                }

            }

        })
        btn_more.setOnClickListener {
            val popup = SharePopup.create(
                this, 0, studentId
            )
            dismissLoadingDialog()
            popup.show(refreshLayout, Gravity.BOTTOM, 0, 0)
            // Every choice first shows the loading dialog. Code 2 deletes, 3 fetches report types,
            // 8 shares and 0 refreshes; presenter replies end the dialog through dismissLoading.
            popup.clickListener = {
                showLoadingDialog()
                when (it) {
                    2 -> {
                        // The body is JSON of the form {"post_id": id}. On success,
                        // showPostDeleted closes the screen.
                        val map = HashMap<String, Any>()
                        map["post_id"] = postId
                        presenter.requestDeletePost(JsonUtils.toJson(map))
                    }

                    3 -> {
                        // The types arrive in showDictionaries, which opens the report popup.
                        presenter.requestReportTypes()
                    }

                    8 -> {
                        // No request is made here, so the dialog shown above is closed at once.
                        dismissLoadingDialog()
                        if (state == 1) {
                            // The shared image is a square snapshot of refreshLayout, width by
                            // width, with the mini program path carrying the post id.
                            WeChatHelper.shareMiniProgram(
                                this,
                                content,
                                content,
                                UriUtils.createViewBitmap(
                                    refreshLayout, refreshLayout.width, refreshLayout.width
                                ),
                                "pages/community/pages/postDetail?post_id=${postId}"
                            )
                        } else {
                            ToastUtils.showToast(resources.getString(R.string.invitation_share_tip))
                        }
                    }

                    0 -> {//刷新
                        presenter.requestInvitationDetail(postId)
                        commentFragment?.reloadComments()
                        likeFragment?.refresh()
                    }
                }

            }
        }
        comment_tab.setOnClickListener {
            vp_content.currentItem = 0
        }
        like_tab.setOnClickListener {
            vp_content.currentItem = 1
        }
        tv_comment_num.setOnClickListener {
            vp_content.currentItem = 0
        }
        tv_like_num.setOnClickListener {
            vp_content.currentItem = 1
        }
        vp_content.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateTabStyle(position)
            }
        })
        // Submitting sends post_id and the typed content. showCommentSubmitted then reloads the
        // comment list.
        edit_content.setOnClickListener {
            val dialog =
                InvitationEditDialog.showDialog(supportFragmentManager, "我要评论...", "")
            dialog.setOnTextSubmit {
                showLoadingDialog()
                var map = HashMap<String, Any>()
                map["post_id"] = postId
                map["content"] = it
                presenter.requestSubmitComment(JsonUtils.toJson(map))
            }
        }
        btn_like.setOnClickListener {
            showLoadingDialog()
            var map = HashMap<String, Any>()
            map["post_id"] = postId
            // The button toggles on its selected state. Selection and count change only in
            // showLiked and showLikeCancelled, after the presenter answers.
            if (btn_like.isSelected) {
                presenter.requestCancelLike(JsonUtils.toJson(map))
            } else {
                presenter.requestLike(JsonUtils.toJson(map))
            }
        }
        btn_collect.setOnClickListener {
            showLoadingDialog()
            // Selection is cleared in showCollectCancelled and set in showCollected, not here.
            if (btn_collect.isSelected) {
                presenter.requestCancelCollect(postId)
            } else {
                presenter.requestCollect(postId)
            }
        }

    }

    /**
     * The back arrow packs the same ResultInvitationBean as onKeyDown, so both exits report
     * identical state.
     */
    override fun initToolBar() {
        titleName.text = "帖子详情"
        btn_back.setOnClickListener {
            val intent = Intent()
            val bundle = Bundle()
            bundle.putSerializable(
                "DATA",
                ResultInvitationBean(
                    postId,
                    studentId,
                    btn_concern.isSelected,
                    btn_collect.isSelected,
                    commentCount,
                    btn_like.text.toString().toInt(),
                    btn_like.isSelected
                )
            )
            intent.putExtras(bundle)
            // The caller receives code 101 with the bean under "DATA".
            setResult(101, intent)
            finish()
        }
        StatusBarHelper.setStatusBar(this)
        StatusBarHelper.fitStatusBar(this, toolbar)
        StatusBarHelper.fitStatusBar(this, toolbar2)
    }

    override fun initView() {
        mLayoutStatusView = findViewById(R.id.multiple)
        vp_content.adapter = mAdapter
        // Equals the page count, which is two, so both fragments stay alive and the refresh calls
        // reach the off-screen page too.
        vp_content.offscreenPageLimit = fragments.size
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == 104) {
                    val isChecked = result.data?.getBooleanExtra("DATA", false)
                    val id = result.data?.getStringExtra("USER_ID")
                    if (isChecked != null && id != null) {
                        // 更新关注状态UI
                        btn_concern.isSelected = isChecked
                        btn_concern2.isSelected = isChecked
                        if (isChecked) {
                            btn_concern2.text = "已关注"
                            btn_concern.text = "已关注"
                        } else {
                            btn_concern2.text = "+关注"
                            btn_concern.text = "+关注"
                        }
                    }
                }
            }
    }

    /**
     * Shows the default toast and reloads comments, so the new comment appears without a full
     * refresh.
     */
    override fun showCommentSubmitted() {
        ToastUtils.showDefaultToast()
        commentFragment?.reloadComments()
    }

    override fun layoutId(): Int {
        return R.layout.activity_invitation_detail
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching after super ends presenter callbacks into this destroyed screen.
        presenter.detachView()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Mirrors the back arrow. Returning true consumes the key, so the default back handling
        // does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val intent = Intent()
            val bundle = Bundle()
            bundle.putSerializable(
                "DATA",
                ResultInvitationBean(
                    postId,
                    studentId,
                    btn_concern.isSelected,
                    btn_collect.isSelected,
                    commentCount,
                    btn_like.text.toString().toInt(),
                    btn_like.isSelected
                )
            )

            intent.putExtras(bundle)
            setResult(101, intent)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun showError(msg: String, errorCode: Int) {
        // A network failure switches to the no-network view. Code 1000 only toasts and keeps the
        // current content, and any other code shows the error view plus the message.
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else if (errorCode == 1000) {
            ToastUtils.showToast(msg)
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(msg)
        }
    }

    override fun showLoading() {

    }

    override fun start() {
        // The status view stays in its loading state until dismissLoading calls showContent.
        mLayoutStatusView?.showLoading()
        presenter.requestInvitationDetail(postId)
    }

    override fun showCollectCancelled() {
        btn_collect.isSelected = false
    }

    override fun showReported() {
        ToastUtils.showSuccessToast("举报成功")
    }

    override fun showPostDeleted() {
        ToastUtils.showSuccessToast("删除成功")
        finish()
    }

    /**
     * Runs after a successful like. It marks the button and adds one to the number in its text;
     * for example, "12" becomes "13".
     */
    @SuppressLint("SetTextI18n")
    override fun showLiked() {
        btn_like.isSelected = true
        val count = btn_like.text.toString().toInt() + 1
        btn_like.text = "$count"
        // The like list is reloaded so it includes the current user.
        likeFragment?.refresh()
    }

    override fun showCollected() {
        btn_collect.isSelected = true
    }

    override fun showFollowCancelled() {
        btn_concern.isSelected = false
        btn_concern.text = "+关注"
        btn_concern2.isSelected = false
        btn_concern2.text = "+关注"
    }

    @SuppressLint("SetTextI18n")
    override fun showLikeCancelled() {
        btn_like.isSelected = false
        val count = btn_like.text.toString().toInt() - 1
        btn_like.text = "$count"
        likeFragment?.refresh()
    }

    /**
     * The popup's callback receives the chosen report type and sends it together with post_id as
     * JSON.
     */
    override fun showDictionaries(bean: List<DictionaryBean>) {
        val popup = InvitationReportPopup.create(this, bean)
        popup.show(refreshLayout, Gravity.BOTTOM, 0, 0)
        popup.cancelCallback = {
            showLoadingDialog()
            val map = HashMap<String, Any>()
            map["post_id"] = postId
            map["report_type"] = it
            presenter.requestReport(JsonUtils.toJson(map))
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateTabCount(type: Fragment, count: Int) {
        when (type) {
            is InvitationCommentFragment -> {
                commentCount = count
                tv_comment_num.text = "($count)"
            }

            is InvitationLikeFragment -> {
                tv_like_num.text = "($count)"
            }
        }
    }

    /**
     * The selected tab gets 15sp bold primary text and the other 14sp normal third-level text.
     * Positions other than 0 and 1 change nothing.
     */
    private fun updateTabStyle(position: Int) {
        when (position) {
            0 -> {
                // 更新评论tab样式
                comment_tab.textSize = 15f
                comment_tab.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                comment_tab.setTextColor(
                    ContextCompat.getColor(
                        this, R.color.colorPrimaryText
                    )
                )
                tv_comment_num.setTextColor(
                    ContextCompat.getColor(
                        this, R.color.colorPrimaryText
                    )
                )

                // 更新点赞tab样式
                like_tab.textSize = 14f
                like_tab.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                like_tab.setTextColor(
                    ContextCompat.getColor(
                        this, R.color.colorThirdText
                    )
                )
                tv_like_num.setTextColor(
                    ContextCompat.getColor(
                        this, R.color.colorThirdText
                    )
                )
            }

            1 -> {
                // 更新评论tab样式
                comment_tab.textSize = 14f
                comment_tab.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                comment_tab.setTextColor(
                    ContextCompat.getColor(
                        this, R.color.colorThirdText
                    )
                )
                tv_comment_num.setTextColor(
                    ContextCompat.getColor(
                        this, R.color.colorThirdText
                    )
                )

                // 更新点赞tab样式（选中时变色）
                like_tab.textSize = 15f
                like_tab.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                like_tab.setTextColor(
                    ContextCompat.getColor(
                        this, R.color.colorPrimaryText
                    )
                )
                tv_like_num.setTextColor(
                    ContextCompat.getColor(
                        this, R.color.colorPrimaryText
                    )
                )
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showDetail(b: InvitationList?) {
        // A null post shows the not-approved-or-deleted toast and closes the screen.
        if (b == null) {
            ToastUtils.showToast("该帖子未通过审核或已被删除")
            finish()
        } else {
            state = b.state
            studentId = b.student_id
            // For the user's own post both follow buttons are hidden and get no click listeners.
            if (userId == b.student_id) {
                btn_concern.visibility = View.GONE
                btn_concern2.visibility = View.GONE
            } else {
                btn_concern.isSelected = b.is_attention
                btn_concern.text = if (b.is_attention) "已关注" else "+关注"
                btn_concern2.isSelected = b.is_attention
                btn_concern2.text = if (b.is_attention) "已关注" else "+关注"
                // Both follow buttons decide on btn_concern.isSelected, which showFollowed and
                // showFollowCancelled keep equal to btn_concern2, and send {"id": author id}.
                btn_concern.setOnClickListener {
                    showLoadingDialog()
                    var map = HashMap<String, Any>()
                    map["id"] = b.student_id
                    if (btn_concern.isSelected) {
                        presenter.requestCancelFollow(JsonUtils.toJson(map))
                    } else {
                        presenter.requestFollow(JsonUtils.toJson(map))
                    }
                }
                btn_concern2.setOnClickListener {
                    showLoadingDialog()
                    var map = HashMap<String, Any>()
                    map["id"] = b.student_id
                    if (btn_concern.isSelected) {
                        presenter.requestCancelFollow(JsonUtils.toJson(map))
                    } else {
                        presenter.requestFollow(JsonUtils.toJson(map))
                    }
                }
            }
            // Type 0 is an article with a cover, a title line and an HTML body rendered by
            // RichText, and no image grid. Any other type shows the plain body with emojis plus
            // the image grid.
            if (b.post_type == 0) {
                content = b.title ?: ""
                rl_img.visibility = View.GONE
                if (!b.cover.isNullOrEmpty()) {
                    ImageLoader.loadRoundedImage(this, b.cover, bg_img, 1)
                }
                if (b.theme_name.isNullOrEmpty()) {
                    tv_title.text =
                        EmojiUtils.addEmojis(this, tv_title, b.title ?: "")
                } else {
                    // Only the topic is clickable: for theme_name "abc" the topic is "#abc#", the
                    // span covers 0 to 5, and the title appended after it is plain text.
                    val topic = "#${b.theme_name}#"
                    val builder = SpannableStringBuilder()
                    // 创建可点击的话题部分
                    val clickableSpan = object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            // 处理话题点击事件
                            TopicDetailActivity.start(
                                this@InvitationDetailActivity,
                                b.theme_id
                            )
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            // 设置话题文本的颜色
                            ds.color =
                                ContextCompat.getColor(this@InvitationDetailActivity, R.color.color_blue)
                            // 取消下划线
                            ds.isUnderlineText = false
                        }
                    }
                    val spannable = SpannableString(topic).apply {
                        setSpan(
                            clickableSpan, 0, topic.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    builder.append(spannable)
                    builder.append(SpannableString(b.title ?: ""))
                    // Without LinkMovementMethod the ClickableSpan would never receive taps.
                    tv_title.movementMethod =
                        LinkMovementMethod.getInstance()
                    tv_title.text = EmojiUtils.addEmojisToBuilder(this, tv_title, builder)
                }
                // Empty size attributes are stripped before rendering. Tapping an image in the
                // body opens the previewer at that image's position in the list RichText passes.
                RichText.from(
                    HtmlUtils.removeEmptySizeAttrs(
                        b.content ?: ""
                    )
                )
                    .singleLoad(false).showBorder(false).autoFix(false).cache(CacheType.all)
                    .scaleType(ImageHolder.ScaleType.fit_xy).imageClick(object :
                        OnImageClickListener {
                        override fun imageClicked(imageUrls: List<String>, position: Int) {
                            ImagePreviewer.preview(
                                this@InvitationDetailActivity,
                                position,
                                imageUrls
                            )
                        }

                    }).into(tv_content)
            } else {
                content = b.content ?: ""
                bg_img.visibility = View.GONE
                tv_title.visibility = View.GONE
                rl_img.visibility = View.VISIBLE
                if (b.theme_name.isNullOrEmpty()) {
                    tv_content.text = EmojiUtils.addEmojis(
                        this,
                        tv_content,
                        b.content ?: ""
                    )
                } else {
                    // Same topic-prefix construction as for articles, but prefixed to the body
                    // instead of the title.
                    val topic = "#${b.theme_name}#"
                    val builder = SpannableStringBuilder()
                    // 创建可点击的话题部分
                    val clickableSpan = object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            // 处理话题点击事件
                            TopicDetailActivity.start(
                                this@InvitationDetailActivity,
                                b.theme_id
                            )
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            // 设置话题文本的颜色
                            ds.color =
                                ContextCompat.getColor(
                                    this@InvitationDetailActivity,
                                    R.color.color_blue
                                )
                            // 取消下划线
                            ds.isUnderlineText = false
                        }
                    }
                    val spannable = SpannableString(topic).apply {
                        setSpan(
                            clickableSpan, 0, topic.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    builder.append(spannable)
                    builder.append(SpannableString(b.content ?: ""))
                    tv_content.movementMethod =
                        LinkMovementMethod.getInstance()
                    tv_content.text =
                        EmojiUtils.addEmojisToBuilder(this, tv_content, builder)
                }
            }
            ImageLoader
                .loadHeadImage(this, b.headPhoto, user_img)
            ImageLoader
                .loadHeadImage(this, b.headPhoto, user_img2)
            // All four avatar and name views open the author's page through resultLauncher, so a
            // follow change made there returns as code 104.
            user_img.setOnClickListener {
                val intent = Intent(this, CommunityUserActivity::class.java)
                intent.putExtra("ID", b.student_id)
                resultLauncher?.launch(intent)
            }
            user_img2.setOnClickListener {
                val intent = Intent(this, CommunityUserActivity::class.java)
                intent.putExtra("ID", b.student_id)
                resultLauncher?.launch(intent)
            }
            tv_user_name.setOnClickListener {
                val intent = Intent(this, CommunityUserActivity::class.java)
                intent.putExtra("ID", b.student_id)
                resultLauncher?.launch(intent)
            }
            tv_user_name2.setOnClickListener {
                val intent = Intent(this, CommunityUserActivity::class.java)
                intent.putExtra("ID", b.student_id)
                resultLauncher?.launch(intent)
            }
            tv_user_name.text = b.nickname
            tv_user_name2.text = b.nickname
            tv_time.text = TimeUtils.formatTimeAgo(
                b.create_time
            )
            tv_time2.text = TimeUtils.formatTimeAgo(
                b.create_time
            )
            tv_section.text = b.plate_name
            tv_section.setOnClickListener {
                SectionActivity.launch(this, b.plate_id)
            }
            tv_see_num.text = "${b.read_count}次浏览"
            /*图片*/
            if (!b.imgs.isNullOrEmpty()) {
                imgUrls.clear()
                imgUrls.addAll(b.imgs)
                // Column count: one image uses 1, two or four use 2 (2x2 for four), any other
                // count uses 3.
                rl_img.layoutManager = GridLayoutManager(
                    this, if (b.imgs.size == 1) {
                        1
                    } else if (b.imgs.size == 4 || b.imgs.size == 2) {
                        2
                    } else 3
                )
                when (b.imgs.size) {
                    1 -> {
                        // Posted so tv_content has been measured; a single image's grid takes half
                        // its width.
                        tv_content.post {
                            val layoutparams = rl_img.layoutParams
                            layoutparams.width = tv_content.width / 2
                            rl_img.layoutParams = layoutparams
                        }
                    }

                    2, 4 -> {
                        tv_content.post {
                            val layoutparams = rl_img.layoutParams
                            // Integer arithmetic: a width of 900 gives 600, and 1000 gives 333 * 2
                            // = 666.
                            layoutparams.width = tv_content.width / 3 * 2
                            rl_img.layoutParams = layoutparams
                        }
                    }

                    else -> {
                        val layoutparams = rl_img.layoutParams
                        // -1 is MATCH_PARENT, so grids of three or more columns span the full
                        // width.
                        layoutparams.width = -1
                        rl_img.layoutParams = layoutparams
                    }
                }
                rl_img.adapter = mImgAdapter
            }
            commentCount = b.comment_count
            // Counts above 9999 are capped in the labels; for example, 12000 shows "(9999+)".
            tv_comment_num.text =
                if (b.comment_count > 9999) "(9999+)" else "(${b.comment_count})"
            tv_like_num.text =
                if (b.like_count > 9999) "(9999+)" else "(${b.like_count})"

            btn_like.isSelected = b.is_like
            // The button keeps the raw, uncapped count because its text is later parsed with
            // toInt.
            btn_like.text = "${b.like_count}"
            btn_collect.isSelected = b.is_collect
        }
    }

    /**
     * Sets both follow buttons together so either one's click handler sees the same state.
     */
    override fun showFollowed() {
        btn_concern.isSelected = true
        btn_concern.text = "已关注"
        btn_concern2.isSelected = true
        btn_concern2.text = "已关注"
    }
}
