package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.AuthorBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * Each request is subscribed on the IO thread and observed on the main thread.
 */
class PostAuthorRepository {
    /**
     * page and pageSize reach the service unchanged; no range check is made here.
     */
    fun getPostLikeStudents(
        postId: String,
        page: Int,
        pageSize: Int
    ): Single<BaseBean<AuthorBean>> {
        return NetAppProvider.requestService2.getPostLikeStudents(postId, page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Goes through cancelStudentAttention, the same call as
     * InvitationRepository2.cancelStudentAttention.
     */
    fun cancelStudentAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.cancelStudentAttention(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Goes through addStudentAttention, the same call as InvitationRepository2.addStudentAttention.
     */
    fun addStudentAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.addStudentAttention(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
