/*
 * Shows one community comment at the top and a paged list of its replies below, and lets the user
 * like, reply to and delete them. Each user action builds a HashMap, encodes it with
 * JsonUtils.encode and hands it to the presenter. Results come back through the View2 callbacks,
 * which update the shared replies list and notify the adapter. The fields position and
 * likeCommentId are set before each request and read when its callback arrives, which is how a
 * response finds the header or row that started it. Leaving by the back key or the toolbar returns
 * the updated comment with result code 102.
 */
package com.welvozo.dnwx.ui.community.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.InvitationComment
import com.welvozo.dnwx.bean.InvitationCommentBean
import com.welvozo.dnwx.ui.community.adapter.ReplayAdapter
import com.welvozo.dnwx.ui.community.contract.InvitationReplyContract
import com.welvozo.dnwx.ui.community.mvp.presenter.InvitationReplyPresenter
import com.app.utils.EmojiUtils
import com.app.utils.ImageLoader
import com.welvozo.dnwx.view.dialog.InvitationEditDialog
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_invitation_reply.*

class InvitationReplyActivity : BaseActivity(), InvitationReplyContract.View2 {
    // Total reply count taken from the server in showCommentDetail and raised by one in
    // showComment; it is written back as reply_total_count when the screen closes.
    private var replyCount: Int = 0
    private var comment: InvitationComment? = null
    // The reply just submitted and inserted locally, held until setLoadMore next runs.
    private var pendingReply: InvitationComment? = null
    private val replies: ArrayList<InvitationComment> = arrayListOf()
    // The adapter is built on the same replies list, so changing replies and then calling a notify
    // method is how the list on screen changes.
    private val adapter by lazy { ReplayAdapter(this, replies) }
    private val presenter by lazy { InvitationReplyPresenter() }
    private var postId: String = ""
    // Id of the comment whose like request is in flight; the like callbacks compare it with the
    // header comment's id to choose between the header and a list row.
    private var likeCommentId: String? = ""
    // Row index of the reply the current request targets; -1 stands for the header comment.
    private var position: Int = -1

    override fun layoutId(): Int {
        return R.layout.activity_invitation_reply
    }

    override fun initData() {
        // launch always puts the comment under DATA; the non-null cast depends on that extra being
        // present.
        comment = intent.getSerializableExtra("DATA") as InvitationComment
        postId = intent.getStringExtra("POST_ID") ?: ""
        presenter.attachView(this)
        // The status view set here is the one that start, showError, freshEmpty and dismissLoading
        // switch between loading, error, empty and content.
        mLayoutStatusView = multiple
    }

    override fun initEvent() {
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh asks for page 1, while load more passes null and leaves the choice of
                // the next page to the presenter.
                presenter.requestReplyPage(comment?.id ?: "", 1)
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                presenter.requestReplyPage(comment?.id ?: "", null)
            }
        })
        user_img.setOnClickListener {
            CommunityUserActivity.launch(this, comment?.student_id)
        }
        tv_user_name.setOnClickListener {
            CommunityUserActivity.launch(this, comment?.student_id)
        }
        btn_like.setOnClickListener {
            showLoadingDialog()
            val params = HashMap<String, Any?>()
            likeCommentId = comment?.id ?: ""
            params["comment_id"] = comment?.id ?: ""
            // A liked comment goes to requestCancelCommentLike and an unliked one to
            // requestCommentLike. Success comes back as showCommentLikeCancelled (-1) or
            // showCommentLiked (+1).
            if (comment?.is_like == true) {
                presenter.requestCancelCommentLike(JsonUtils.encode(params))
            } else {
                presenter.requestCommentLike(JsonUtils.encode(params))
            }
        }
        top_view.setOnClickListener {
            if (comment == null || comment?.is_deleted == true)
                return@setOnClickListener
            // Resetting position to -1 makes showComment insert the new reply at index 0, the top
            // of the list.
            position = -1
            InvitationEditDialog.showDialog(
                supportFragmentManager,
                "回复\t${comment?.nickname}",
                ""
            ).setOnTextSubmit {
                val params = HashMap<String, Any?>()
                params["post_id"] = postId
                params["comment_id"] = comment?.id ?: ""
                params["content"] = it
                presenter.requestSubmitReply(JsonUtils.encode(params))
            }
        }
        // Replying to a row sends that row's id as comment_id and keeps its index, so the new
        // reply is inserted directly below it at position + 1.
        adapter.onContentClick = { position, bean ->
            this.position = position
            InvitationEditDialog.showDialog(
                supportFragmentManager,
                "回复\t${bean.nickname}",
                ""
            ).setOnTextSubmit {
                val params = HashMap<String, Any?>()
                params["post_id"] = postId
                params["comment_id"] = bean.id
                params["content"] = it
                presenter.requestSubmitReply(JsonUtils.encode(params))
            }
        }
        // Works like the header's like button, but it records the row index so the callback
        // updates that row instead of the header.
        adapter.onLikeClick = { position, bean ->
            showLoadingDialog()
            this.position = position
            likeCommentId = bean.id
            val params = HashMap<String, Any?>()
            params["comment_id"] = bean.id
            if (bean.is_like) {
                presenter.requestCancelCommentLike(JsonUtils.encode(params))
            } else {
                presenter.requestCommentLike(JsonUtils.encode(params))
            }
        }
        adapter.onDeleteClick = { position, bean ->
            BaseDialog.show(supportFragmentManager, "是否删除该评论").setOnConfirmListener {
                showLoadingDialog()
                // showCommentDeleted marks replies[position] as deleted, so position must be set
                // before the request is sent.
                this.position = position
                val params = HashMap<String, Any?>()
                params["comment_id"] = bean.id
                presenter.requestDeleteComment(JsonUtils.encode(params))
            }
        }
    }

    // The toolbar's back arrow returns the same result as the back key. reply_list is cleared and
    // refilled with at most two replies, so with 5 loaded replies it gets 2, and with 1 it gets 1.
    override fun initToolBar() {
        toolbar.setNavigationOnClickListener {
            val intent = Intent()
            val bundle = Bundle()
            comment?.reply_list?.clear()
            comment?.reply_total_count = replyCount
            for (i in 0 until replies.size.coerceAtMost(2)) {
                comment?.reply_list?.add(replies[i])
            }
            bundle.putSerializable("DATA", comment)
            intent.putExtras(bundle)
            // Uses the same result code as onKeyDown, so both ways out deliver identical data.
            setResult(102, intent)
            finish()
        }
        StatusBarHelper.applyTransparentStatusBar(this)
        StatusBarHelper.applyToolbarPadding(this, toolbar)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        comment?.run {
            val headUrl = headPhoto
            ImageLoader.loadHeadImage(this@InvitationReplyActivity, headUrl, user_img)
            tv_user_name.text = nickname
            // A deleted comment still shows, but with the delete placeholder string in the
            // third-level text color.
            if (is_deleted) {
                tv_content.setTextColor(ContextCompat.getColor(this@InvitationReplyActivity, R.color.colorThirdText))
                tv_content.text = EmojiUtils.displayFaceImage(this@InvitationReplyActivity, tv_content, resources.getString(R.string.delete_comment))
            } else {
                tv_content.setTextColor(ContextCompat.getColor(this@InvitationReplyActivity, R.color.colorSecondText))
                tv_content.text = EmojiUtils.displayFaceImage(this@InvitationReplyActivity, tv_content, comment)
            }
            // The like count and selected state set here are what showCommentLiked and
            // showCommentLikeCancelled later change by one.
            btn_like.text = "$like_count"
            btn_like.isSelected = is_like
            tv_time.text = "$create_time" + "\t.\t回复"
        }
        rl_replay.layoutManager = LinearLayoutManager(this)
        rl_replay.adapter = adapter
    }

    @SuppressLint("SetTextI18n")
    override fun showCommentDeleted() {
        // The reply is only flagged as deleted and redrawn through a partial update with
        // replyPayload; it stays in the list and replyCount does not change.
        replies[position].is_deleted = true
        adapter.notifyItemChanged(position, adapter.replyPayload)
    }

    override fun showCommentLiked() {
        // Compares ids to decide where the like landed: the header comment, or the row at the
        // saved position.
        if (likeCommentId == comment?.id) {
            comment?.run {
                like_count += 1
                is_like = true
                btn_like.text = "$like_count"
                btn_like.isSelected = is_like
            }
        } else {
            // Edits the row in place and redraws only its like part through likePayload instead of
            // rebinding the whole row.
            adapter.data[position].is_like = true
            adapter.data[position].like_count += 1
            adapter.notifyItemChanged(position, adapter.likePayload)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Hand the comment back with its first two replies
            val intent = Intent()
            val bundle = Bundle()
            comment?.reply_list?.clear()
            comment?.reply_total_count = replyCount
            for (i in 0 until replies.size.coerceAtMost(2)) {
                comment?.reply_list?.add(replies[i])
            }
            bundle.putSerializable("DATA", comment)
            intent.putExtras(bundle)
            setResult(102, intent)
            finish()
            return true
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event)
    }

    // Intentionally empty; the loading state is shown by the status view in start.
    override fun showLoading() {
    }

    override fun showCommentLikeCancelled() {
        if (likeCommentId == comment?.id) {
            comment?.run {
                like_count -= 1
                is_like = false
                btn_like.text = "$like_count"
                btn_like.isSelected = is_like
            }
        } else {
            // Mirrors showCommentLiked: clears the flag and lowers the count by one for the row at
            // the saved position.
            adapter.data[position].is_like = false
            adapter.data[position].like_count -= 1
            adapter.notifyItemChanged(position, adapter.likePayload)
        }
    }

    override fun setLoadComplete() {
        // Called when the server has no further pages, which turns off further load-more attempts.
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun setLoadMore(bean: List<InvitationComment>) {
        // A locally added reply is dropped once the next page arrives
        if (pendingReply != null) {
            replies.remove(pendingReply!!)
            pendingReply = null
            replies.addAll(bean)
            adapter.notifyDataSetChanged()
        } else {
            // Appends without redrawing existing rows: with 20 replies loaded and 10 arriving,
            // rows 20 to 29 are announced as inserted.
            val start = replies.size
            replies.addAll(bean)
            adapter.notifyItemRangeInserted(start, bean.size)
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        // Any failed request also disables load more; a network error shows the no-network state
        // without a toast, and other errors show the error state plus the message.
        refreshLayout.setEnableLoadMore(false)
        if (errorCode == ErrorCode.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(msg)
        }
    }

    override fun start() {
        mLayoutStatusView?.showLoading()
        // First load: the status view shows loading until dismissLoading switches it to content.
        presenter.requestReplyPage(comment?.id ?: "", 1)
    }

    @SuppressLint("SetTextI18n")
    override fun showCommentDetail(bean: InvitationCommentBean) {
        replyCount = bean.count
        titleName.text = "$replyCount" + "条回复"
        // An empty page leaves the current list and the load-more setting untouched; the empty
        // state is shown through freshEmpty instead.
        if (!bean.list.isNullOrEmpty()) {
            refreshLayout.setEnableLoadMore(true)
            replies.clear()
            replies.addAll(bean.list)
            adapter.notifyDataSetChanged()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showComment(bean: InvitationComment) {
        ToastUtils.showToast()
        pendingReply = bean
        // Worked example: replying to the header (position -1) inserts at index 0, and replying to
        // row 3 inserts at index 4. The title count then goes up by one.
        replies.add(position + 1, bean)
        adapter.notifyItemInserted(position + 1)
        replyCount += 1
        titleName.text = "$replyCount" + "条回复"
    }

    override fun dismissLoading() {
        // Called after any request ends, so it closes the status view, both refresh indicators and
        // the loading dialog together.
        mLayoutStatusView?.showContent()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        dismissLoadingDialog()
    }

    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    companion object Navigator {
        /**
         * The id passed here becomes POST_ID and is sent as post_id with every reply.
         */
        fun launch(context: Context?, id: String, bean: InvitationComment) {
            val intent = Intent(context, InvitationReplyActivity::class.java)
            intent.putExtra("DATA", bean)
            intent.putExtra("POST_ID", id)
            context?.startActivity(intent)
        }
    }
}
