/*
 * Exposes comment requests as Singles: paged comments of a post with an order value, paged replies
 * to one comment, submitting a comment, and three actions that take a RequestBody. Each method
 * obtains the service from NetAppProvider.getRequestService2() on every call and applies the
 * IoMainTransformerFactory transformer before returning. No state is kept between calls.
 */
package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.InvitationComment
import com.welvozo.dnwx.bean.InvitationCommentBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class CommentRepository {
    /**
     * order is forwarded without a range check. Its accepted values are whatever getPostComments
     * expects.
     */
    fun loadComments(
        post_id: String,
        page: Int,
        size: Int,
        order: Int
    ): Single<BaseBean<InvitationCommentBean>> {
        return NetAppProvider.getRequestService2()
            .getPostComments(post_id, page, size, order)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun likeComment(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .cancelPostCommentLike(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun unlikeComment(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .deleteComment(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun reportComment(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .addPostCommentLike(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * The other RequestBody calls here emit BaseBean<Any>, but this one emits
     * BaseBean<InvitationComment>. That gives the caller a typed result for the submitted comment.
     */
    fun submitComment(requestBody: RequestBody): Single<BaseBean<InvitationComment>> {
        return NetAppProvider.getRequestService2()
            .submitComment(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun loadCommentReplies(
        comment_id: String,
        page: Int,
        size: Int
    ): Single<BaseBean<InvitationCommentBean>> {
        // Returns the same InvitationCommentBean type as loadComments, but it is keyed by
        // comment_id and takes no order argument.
        return NetAppProvider.getRequestService2()
            .getPostCommentReplies(comment_id, page, size)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
