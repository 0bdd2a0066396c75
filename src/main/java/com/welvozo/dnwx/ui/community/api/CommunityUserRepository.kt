package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.CommunityUserInfoBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * Holds no state. Each call fetches the service from NetAppProvider anew.
 */
class CommunityUserRepository {
    /**
     * userId may be null and is forwarded unchecked, so what happens on null is decided by
     * getCommunityUserInfo.
     */
    fun loadUserInfo(userId: String?): i0<BaseBean<CommunityUserInfoBean>> {
        return NetAppProvider.getRequestService2()
            .getCommunityUserInfo(userId)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun uploadUserInfo(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .followUser(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun updateUserInfo(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .unfollowUser(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
