package com.welvozo.dnwx.ui.login.remote

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

class CodeRequest {

    fun requestCode(requestBody: RequestBody): i0<BaseBean<Any>> {

        // 请求后台对应的Api
        return NetAppProvider.requestService2.code(requestBody)
                .a(IoMainTransformerFactory.createTransformer())

    }

    /**
     * Uses a separate endpoint from requestCode; both take a caller-built RequestBody and return
     * untyped Any data.
     */
    fun requestCodeVerify(requestBody: RequestBody): i0<BaseBean<Any>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.codeVerify(requestBody)
                .a(IoMainTransformerFactory.createTransformer())

    }


    /**
     * Shares getImgCode with LoginRequest, AccountRequest and AppRequest.
     */
    fun requestImgCode(): i0<BaseBean<ImgCodeBean>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.getImgCode()
                .a(IoMainTransformerFactory.createTransformer())

    }
}
