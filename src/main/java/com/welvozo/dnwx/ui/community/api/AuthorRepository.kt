package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.AuthorBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * Holds no state. Each call fetches the service from NetAppProvider anew.
 */
class AuthorRepository {
    /**
     * authorId may be null and is passed through unchecked, so null handling rests with
     * getAuthorListById.
     */
    fun loadAuthorInvitations(authorId: String?, page: Int, size: Int): i0<BaseBean<AuthorBean>> =
        NetAppProvider.getRequestService2().getAuthorListById(authorId, page, size)
            .a(IoMainTransformerFactory.createTransformer())

    fun submitAuthorData(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .followUser(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun updateAuthorData(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .unfollowUser(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
