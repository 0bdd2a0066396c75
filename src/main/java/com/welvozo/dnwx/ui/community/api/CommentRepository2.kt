package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.InvitationComment
import com.welvozo.dnwx.bean.InvitationCommentBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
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
    ): i0<BaseBean<InvitationCommentBean>> {
        return NetAppProvider.requestService2.getCommentPage(commentId, page, pageSize)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Uses sendInvitationComment, the same call as InvitationRepository2.fetchInvitationComment,
     * and yields InvitationComment rather than Any.
     */
    fun fetchComment(requestBody: RequestBody): i0<BaseBean<InvitationComment>> {
        return NetAppProvider.requestService2.sendInvitationComment(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Reply, edit and delete each have their own service call here.
     */
    fun submitCommentReply(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitCommentReply(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitCommentEdit(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitCommentEdit(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitCommentDelete(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitCommentDelete(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
