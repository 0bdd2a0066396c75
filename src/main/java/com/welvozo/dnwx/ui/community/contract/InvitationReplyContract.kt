/*
 * Pairs a view and a presenter for the replies under a comment. The presenter pages replies by
 * comment id, and can submit replies, like or unlike comments, and delete them. Each outcome has
 * its own view callback, and failures go to showError.
 */
package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.InvitationComment
import com.welvozo.dnwx.bean.InvitationCommentBean
import okhttp3.RequestBody

interface InvitationReplyContract {

    interface View2 : LoadingView {
        /**
         * showComment receives a single InvitationComment, while showCommentDetail receives the
         * whole InvitationCommentBean.
         */
        fun showComment(bean: InvitationComment)
        fun showCommentDetail(bean: InvitationCommentBean)
        fun showCommentDeleted()
        fun showCommentLiked()
        fun showCommentLikeCancelled()
        fun freshEmpty()
        fun setLoadComplete()
        fun setLoadMore(bean: List<InvitationComment>)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestSubmitReply(body: RequestBody)
        /**
         * Liking and unliking both take request bodies. Their outcomes return through the separate
         * callbacks showCommentLiked and showCommentLikeCancelled.
         */
        fun requestCancelCommentLike(body: RequestBody)
        fun requestCommentLike(body: RequestBody)
        /**
         * The id must be non-null, but the page number may be null.
         */
        fun requestReplyPage(id: String, pageNum: Int?)
        fun requestDeleteComment(body: RequestBody)
    }
}
