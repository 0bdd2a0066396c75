/*
 * Loads one community user's info by id and sends follow and unfollow requests for a student. Each
 * method fetches the service via NetAppProvider.getRequestService2() on every call, forwards its
 * argument unchanged, and composes the IoMainTransformerFactory transformer onto the Single before
 * returning it. Nothing is cached between calls.
 */
package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.CommunityUserInfoBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class CommunityUserRepository {
    /**
     * userId may be null and is forwarded unchecked, so what happens on null is decided by
     * getPostStudentInfo.
     */
    fun loadUserInfo(userId: String?): Single<BaseBean<CommunityUserInfoBean>> {
        return NetAppProvider.getRequestService2()
            .getPostStudentInfo(userId)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Follow and unfollow take a caller-built RequestBody. loadUserInfo, by contrast, takes only a
     * plain id.
     */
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
