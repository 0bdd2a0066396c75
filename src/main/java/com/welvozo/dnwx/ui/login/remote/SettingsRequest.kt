package com.welvozo.dnwx.ui.login.remote

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

class SettingsRequest {

    /**
     * The body is sent as the caller built it; the response data is untyped Any.
     */
    fun requestSettings(requestBody: RequestBody): i0<BaseBean<Any>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.settings(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }


}
