package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.InvitationComment
import com.welvozo.dnwx.bean.InvitationCommentBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * Holds no state. Arguments go to the service unchanged.
 */
class CommentRepository {
    /**
     * order is forwarded without a range check. Its accepted values are whatever getCommentList
     * expects.
     */
    fun loadComments(
        post_id: String,
        page: Int,
        size: Int,
        order: Int
    ): i0<BaseBean<InvitationCommentBean>> {
        return NetAppProvider.getRequestService2()
            .getCommentList(post_id, page, size, order)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun likeComment(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .likeComment(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun unlikeComment(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .unlikeComment(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun reportComment(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .reportComment(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Unlike the other body-taking calls, the response carries an InvitationComment rather than
     * Any, so callers can use the created comment.
     */
    fun submitComment(requestBody: RequestBody): i0<BaseBean<InvitationComment>> {
        return NetAppProvider.getRequestService2()
            .addComment(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Replies are keyed by comment_id, not post_id. This call takes no order argument.
     */
    fun loadCommentReplies(
        comment_id: String,
        page: Int,
        size: Int
    ): i0<BaseBean<InvitationCommentBean>> {
        return NetAppProvider.getRequestService2()
            .getCommentReplyList(comment_id, page, size)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
