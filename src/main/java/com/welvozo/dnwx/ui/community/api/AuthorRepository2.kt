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
class AuthorRepository2 {
    /**
     * A null keyword is passed through unchanged, as are page and pageSize.
     */
    fun fetchAuthorList(keyword: String?, page: Int, pageSize: Int): i0<BaseBean<AuthorBean>> {
        return NetAppProvider.requestService2.getAuthorList(keyword, page, pageSize)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Goes through submitEdit, the call also used by several other repositories.
     */
    fun submitAuthorFollow(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitEdit(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
