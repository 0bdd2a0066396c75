package com.welvozo.dnwx.ui.login.remote

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class CodeRequest {

    fun registerStudent(requestBody: RequestBody): Single<BaseBean<Any>> {

        // 请求后台对应的Api
        return NetAppProvider.requestService2.registerStudent(requestBody)
                .compose(IoMainTransformerFactory.createTransformer())

    }

    /**
     * Uses a separate endpoint from registerStudent; both take a caller-built RequestBody and return
     * untyped Any data.
     */
    fun sendVerifyCodeToPhone(requestBody: RequestBody): Single<BaseBean<Any>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.sendVerifyCodeToPhone(requestBody)
                .compose(IoMainTransformerFactory.createTransformer())

    }


    /**
     * Shares getVerifyImageCode with LoginRequest, AccountRequest and AppRequest.
     */
    fun requestImgCode(): Single<BaseBean<ImgCodeBean>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.getVerifyImageCode()
                .compose(IoMainTransformerFactory.createTransformer())

    }
}
