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
class AuthorRepository2 {
    /**
     * A null keyword is passed through unchanged, as are page and pageSize.
     */
    fun getAttentionStudents(keyword: String?, page: Int, pageSize: Int): Single<BaseBean<AuthorBean>> {
        return NetAppProvider.requestService2.getAttentionStudents(keyword, page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Goes through cancelStudentAttention, the call also used by several other repositories.
     */
    fun cancelStudentAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.cancelStudentAttention(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
