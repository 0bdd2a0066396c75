package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.InvitationComment
import com.welvozo.dnwx.bean.InvitationCommentBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * Each request is subscribed on the IO thread and observed on the main thread.
 */
class CommentRepository2 {
    /**
     * Pages comments under commentId. page and pageSize go to the service unchanged.
     */
    fun fetchCommentPage(
        commentId: String,
        page: Int,
        pageSize: Int
    ): Single<BaseBean<InvitationCommentBean>> {
        return NetAppProvider.requestService2.getPostCommentReplies(commentId, page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Uses submitComment, the same call as InvitationRepository2.submitComment,
     * and yields InvitationComment rather than Any.
     */
    fun submitComment(requestBody: RequestBody): Single<BaseBean<InvitationComment>> {
        return NetAppProvider.requestService2.submitComment(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Delete, unlike and like each have their own service call here.
     */
    fun deleteComment(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.deleteComment(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun cancelPostCommentLike(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.cancelPostCommentLike(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun addPostCommentLike(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.addPostCommentLike(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
