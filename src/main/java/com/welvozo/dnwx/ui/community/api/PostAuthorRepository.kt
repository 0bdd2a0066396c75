package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.AuthorBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * Each request is subscribed on the IO thread and observed on the main thread.
 */
class PostAuthorRepository {
    /**
     * page and pageSize reach the service unchanged; no range check is made here.
     */
    fun fetchAuthorPosts(
        postId: String,
        page: Int,
        pageSize: Int
    ): i0<BaseBean<AuthorBean>> {
        return NetAppProvider.requestService2.getPostAuthors(postId, page, pageSize)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Goes through submitEdit, the same call as InvitationRepository2.submitEdit.
     */
    fun submitAuthorRegister(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitEdit(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Goes through submitReport, the same call as InvitationRepository2.submitReport.
     */
    fun submitAuthorUpdate(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitReport(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
