/*
 * Shows a post's comments in a pull-to-refresh list and keeps each row in step with like, reply
 * and delete actions. Each adapter callback records the touched row in selectedPosition (for a
 * nested reply also replyPosition and targetCommentId) and sends a JSON body to
 * InvitationCommentPresenter. The View2 callbacks later read that same state to patch only that
 * row with a payload-based notifyItemChanged, so each answer is applied to whatever position was
 * recorded last. Paging goes through likeComment, and a reply screen started through the launcher
 * can hand back an edited comment.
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
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.InvitationComment
import com.welvozo.dnwx.bean.InvitationCommentBean
import com.welvozo.dnwx.ui.community.activity.InvitationDetailActivity
import com.welvozo.dnwx.ui.community.activity.InvitationReplyActivity
import com.welvozo.dnwx.ui.community.adapter.InvitationCommentAdapter
import com.welvozo.dnwx.ui.community.contract.InvitationCommentContract
import com.welvozo.dnwx.ui.community.mvp.presenter.InvitationCommentPresenter
import com.welvozo.dnwx.view.dialog.InvitationEditDialog
import kotlinx.android.synthetic.main.fragment_invitation_comment.*
import java.util.HashMap

class InvitationCommentFragment : BaseFragment2(), InvitationCommentContract.View2 {

    companion object Factory {
        /**
         * The post id travels in the arguments bundle under "POST_ID", which initView reads back,
         * falling back to an empty string.
         */
        fun newInstance(id: String): InvitationCommentFragment = InvitationCommentFragment().apply {
            arguments = Bundle().apply {
                putString("POST_ID", id)
            }
        }
    }

    private var postId: String = ""

    /**
     * Id of the top-level comment whose reply list must be reloaded after a reply is posted or a
     * nested reply is deleted.
     */
    private var targetCommentId: String = ""

    private var selectedPosition = 0

    /**
     * Index inside the selected comment's reply_list, or -1 when the action targets the top-level
     * comment itself; the like and delete callbacks branch on this and reset it to -1 after use.
     */
    private var replyPosition = -1

    /**
     * Lazy, so the adapter is built on first use, by which time comments has already been set up
     * even though it is declared below.
     */
    private val mAdapter by lazy { InvitationCommentAdapter(context, comments) }

    private val presenter by lazy { InvitationCommentPresenter() }

    private val comments = ArrayList<InvitationComment>() //主评论

    private val loadedComments = ArrayList<InvitationComment>() //已加载的评论

    private var replyLauncher: ActivityResultLauncher<Intent>? = null

    private var totalCommentCount = 0

    override fun getLayoutId(): Int = R.layout.fragment_invitation_comment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate because the Activity Result API needs registration before the
        // fragment is started.
        replyLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // On result code 102 the returned comment replaces the row with the same id, and
                // the loop stops at the first match; no match means no change.
                if (it.resultCode == 102) {
                    (it.data?.getSerializableExtra("DATA") as InvitationComment?)?.let { data ->
                        for (index in 0 until comments.size) {
                            if (comments[index].id == data.id) {
                                comments[index] = data
                                mAdapter.notifyItemChanged(index)
                                break
                            }
                        }
                    }
                }
            }
    }

    override fun initView() {
        mLayoutStatusView = multiple
        presenter.attachView(this)
        arguments?.let {
            postId = it.getString("POST_ID") ?: ""
        }

        rl_content.layoutManager = LinearLayoutManager(context)

        rl_content.adapter = mAdapter
    }

    override fun initEvent() {
        // Pull-to-refresh asks for page 1, while load-more passes null and leaves the next page to
        // the presenter.
        refreshLayout.setOnRefreshListener { presenter.likeComment(postId, 1) }

        refreshLayout.setOnLoadMoreListener { presenter.likeComment(postId, null) }

        //评论点赞
        mAdapter.likeListener = { position, bean ->
            showLoadingDialog()
            selectedPosition = position
            val map = HashMap<String, Any>()
            map["comment_id"] = bean.id
            if (bean.is_like) {
                // An already liked comment goes to requestReplies and an unliked one to
                // requestMoreComments; showNoMore and showLoadingView then flip the row.
                presenter.requestReplies(JsonUtils.toJson(map))
            } else {
                presenter.requestMoreComments(JsonUtils.toJson(map))
            }
        }

        //评论回复
        mAdapter.itemClickListener = { position, data ->
            selectedPosition = position
            targetCommentId = data.id
            InvitationEditDialog.showDialog(
                childFragmentManager, "回复${"\t"}${data.nickname}", ""
            ).setOnTextSubmit {
                val map = HashMap<String, Any>()
                map["post_id"] = postId
                map["comment_id"] = data.id
                map["content"] = it
                // The new reply is posted against the tapped comment's id; hideLoadingView later
                // reloads replies using targetCommentId.
                presenter.requestComments(JsonUtils.toJson(map))
            }
        }

        //评论镶嵌评论回复
        mAdapter.replyClickListener = { position, data, bean ->
            selectedPosition = position
            targetCommentId = data.id
            InvitationEditDialog.showDialog(
                childFragmentManager, "回复${"\t"}${bean.nickname}", ""
            ).setOnTextSubmit {
                val map = HashMap<String, Any>()
                map["post_id"] = postId
                // The reply points at the nested reply bean, while targetCommentId holds the
                // parent data.id so the parent row's reply list is the one reloaded.
                map["comment_id"] = bean.id
                map["content"] = it
                presenter.requestComments(JsonUtils.toJson(map))
            }
        }

        //评论删除
        mAdapter.deleteListener = { position, bean ->
            BaseDialog.show(this@InvitationCommentFragment.childFragmentManager, "是否删除该评论")
                .setOnConfirmListener {
                    showLoadingDialog()
                    selectedPosition = position
                    val map = HashMap<String, Any>()
                    map["comment_id"] = bean.id
                    // replyPosition is left as it is here, so hideRefresh treats this as a
                    // top-level delete only while it is still -1.
                    presenter.submitComment(JsonUtils.toJson(map))
                }
        }

        //镶嵌回复删除
        mAdapter.replyCallback = { position, data, select, reply ->
            BaseDialog.show(this@InvitationCommentFragment.childFragmentManager, "是否删除该评论")
                .setOnConfirmListener {
                    showLoadingDialog()
                    selectedPosition = position
                    targetCommentId = data.id
                    // Setting replyPosition marks this as a nested delete for hideRefresh.
                    replyPosition = select
                    val map = HashMap<String, Any>()
                    map["comment_id"] = reply.id
                    presenter.submitComment(JsonUtils.toJson(map))
                }
        }

        //回复点赞
        mAdapter.replyLikeListener = { position, select, comment ->
            showLoadingDialog()
            selectedPosition = position
            replyPosition = select
            val map = HashMap<String, Any>()
            map["comment_id"] = comment.id
            if (comment.is_like) {
                presenter.requestReplies(JsonUtils.toJson(map))
            } else {
                presenter.requestMoreComments(JsonUtils.toJson(map))
            }
        }

        //查看全部评论
        mAdapter.showAllListener = {
            val targetIntent = Intent(context, InvitationReplyActivity::class.java)
            targetIntent.putExtra("POST_ID", postId)
            targetIntent.putExtra("DATA", it)
            replyLauncher?.launch(targetIntent)
        }

    }

    override fun showLoadingView() {
        if (replyPosition != -1) {
            // Safe calls skip every write when reply_list is null; otherwise like_count goes, for
            // example, from 4 to 5.
            comments[selectedPosition].reply_list?.get(replyPosition)?.is_like = true
            val likeCount = comments[selectedPosition].reply_list?.get(replyPosition)?.like_count ?: 0
            comments[selectedPosition].reply_list?.get(replyPosition)?.like_count = likeCount + 1
            mAdapter.notifyItemChanged(selectedPosition, mAdapter.replyPayload)
            replyPosition = -1
        } else {
            // Same index into the adapter's data, which was built from comments; like_count goes,
            // for example, from 7 to 8.
            mAdapter.data[selectedPosition].is_like = true
            mAdapter.data[selectedPosition].like_count += 1
            mAdapter.notifyItemChanged(selectedPosition, mAdapter.likePayload)
        }
    }

    override fun hideLoadingView() {
        ToastUtils.dismissProgressLoading()
        // Reloads replies of the parent comment stored in targetCommentId; showComment writes the
        // result into the selected row.
        presenter.deleteComment(targetCommentId)
    }

    override fun hideRefresh() {
        ToastUtils.dismissProgressLoading()
        if (replyPosition != -1) {
            // A nested reply was deleted, so the parent's reply list is reloaded and the tab total
            // drops, for example from 12 to 11; the cast assumes the host is
            // InvitationDetailActivity.
            showLoadingDialog()
            presenter.deleteComment(targetCommentId)
            replyPosition = -1
            totalCommentCount -= 1
            (activity as InvitationDetailActivity).updateTabCount(this, totalCommentCount)
        } else {
            // A top-level comment with no replies is removed; one with replies stays as a row
            // flagged is_deleted so its replies remain visible.
            if (comments[selectedPosition].reply_count == 0) {
                comments.removeAt(selectedPosition)
                mAdapter.notifyItemRemoved(selectedPosition)
                totalCommentCount -= 1
                (activity as InvitationDetailActivity).updateTabCount(this, totalCommentCount)
            } else {
                comments[selectedPosition].is_deleted = true
                mAdapter.notifyItemChanged(selectedPosition, mAdapter.contentPayload)
            }
        }
    }

    override fun showComment(bean: InvitationCommentBean) {
        // Replaces the row's replies and their total with what the presenter returned and rebinds
        // only the reply-list part of the row.
        comments[selectedPosition].reply_list = bean.list
        comments[selectedPosition].reply_total_count = bean.count
        mAdapter.notifyItemChanged(selectedPosition, mAdapter.replyListPayload)
    }

    override fun showReply(bean: InvitationCommentBean) {
        totalCommentCount = bean.total_comment_count
        (activity as InvitationDetailActivity).updateTabCount(this, totalCommentCount)
        refreshLayout.resetNoMoreData()
        val result = bean.list
        // Only a non-empty list replaces the current comments and re-enables load-more.
        if (null != result && result.isNotEmpty()) {
            refreshLayout.setEnableLoadMore(true)
            comments.clear()
            comments.addAll(result)
            //刷新页面
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun showNoMore() {
        if (replyPosition != -1) {
            comments[selectedPosition].reply_list?.get(replyPosition)?.is_like = false
            // The ?: 0 fallback only feeds a write that the null-safe chain skips when reply_list
            // is null; otherwise like_count goes, for example, from 5 to 4.
            var likeCount = comments[selectedPosition].reply_list?.get(replyPosition)?.like_count ?: 0
            comments[selectedPosition].reply_list?.get(replyPosition)?.like_count = --likeCount
            mAdapter.notifyItemChanged(selectedPosition, mAdapter.replyPayload)
            replyPosition = -1
        } else {
            mAdapter.data[selectedPosition].is_like = false
            mAdapter.data[selectedPosition].like_count -= 1
            mAdapter.notifyItemChanged(selectedPosition, mAdapter.likePayload)
        }
    }

    override fun setLoadComplete() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun setLoadMore(bean: List<InvitationComment>) {
        loadedComments.clear()
        loadedComments.addAll(bean)
        // New items are appended after the current last index, so a list of 20 receiving 10
        // inserts positions 20 to 29.
        val start = comments.size
        comments.addAll(bean)
        mAdapter.notifyItemRangeInserted(start, bean.size)
    }

    override fun freshEmpty() {
        refreshLayout.setEnableLoadMore(false)
        mLayoutStatusView?.showEmpty()
    }

    override fun showError(msg: String, errorCode: Int) {
        refreshLayout.setEnableLoadMore(false)
        // ERROR_1004 shows the no-network view, code 1000 only shows a toast over the current
        // content, and any other code shows the error view plus a toast; load-more is turned off
        // in every case.
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else if (errorCode == 1000) {
            ToastUtils.showError(msg)
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showError(msg)
        }
    }

    override fun showLoading() {

    }

    override fun dismissLoading() {
        // Ends every indicator at once, content state, refresh, load-more and the loading dialog,
        // whichever request finished.
        mLayoutStatusView?.showContent()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        dismissLoadingDialog()
    }

    fun reloadComments() {
        // Clears the no-more-data flag so load-more works again after the first page comes back.
        refreshLayout.resetNoMoreData()
        presenter.likeComment(postId, 1)
    }

    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        presenter.likeComment(postId, 1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching in onDestroy rather than onDestroyView keeps the presenter attached across
        // view recreation.
        presenter.detachView()
    }
}
