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
class ThemeAuthorRepository {
    /**
     * theme_id is non-null by type, but page and size are not range-checked before the request.
     */
    fun loadThemeAuthors(theme_id: String, page: Int, size: Int): i0<BaseBean<AuthorBean>> {
        return NetAppProvider.getRequestService2()
            .getThemeAuthorList(theme_id, page, size)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitThemeData(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .followUser(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun updateThemeData(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .unfollowUser(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
