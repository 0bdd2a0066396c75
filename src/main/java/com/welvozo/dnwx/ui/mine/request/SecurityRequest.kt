package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

class SecurityRequest {

    /**
     * The caller supplies the full authentication RequestBody. The response payload is untyped.
     */
    fun submitAuthentication(body: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2._postSecurity(body)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
