/*
 * Loads the paged list of students returned by getThemeAttentionStudents for one theme, and sends
 * follow or unfollow requests for a student. Each method fetches the service from
 * NetAppProvider.getRequestService2() on every call, forwards its arguments unchanged, and
 * composes the IoMainTransformerFactory transformer onto the Single.
 */
package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.AuthorBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class ThemeAuthorRepository {
    /**
     * theme_id, page and size are forwarded to getThemeAttentionStudents without any check.
     */
    fun loadThemeAuthors(theme_id: String, page: Int, size: Int): Single<BaseBean<AuthorBean>> {
        return NetAppProvider.getRequestService2()
            .getThemeAttentionStudents(theme_id, page, size)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun addStudentAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .addStudentAttention(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun cancelStudentAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .cancelStudentAttention(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
