/*
 * Sends an authentication request body through requestService2.appAuthorizationPc and returns the
 * resulting Single of BaseBean, composed with the transformer from IoMainTransformerFactory, for
 * the caller to subscribe to.
 */
package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class SecurityRequest {

    fun submitAuthentication(body: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.appAuthorizationPc(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
