/*
 * Wraps three account calls on NetAppProvider.requestService2 and composes each returned Single
 * with the transformer from IoMainTransformerFactory before handing it to the caller. Request
 * bodies are built by the caller and passed straight through, and requestImgCode takes no input.
 */
package com.welvozo.dnwx.ui.login.remote

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class AccountRequest {

    /**
     * This uses the same sendVerifyCodeToPhone endpoint as CodeRequest, and the body is sent as
     * given.
     */
    fun sendVerifyCodeToPhone(requestBody: RequestBody): Single<BaseBean<Any>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.sendVerifyCodeToPhone(requestBody)
                .compose(IoMainTransformerFactory.createTransformer())
    }

    fun verifyStudentPhone(requestBody: RequestBody): Single<BaseBean<Any>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.verifyStudentPhone(requestBody)
                .compose(IoMainTransformerFactory.createTransformer())
    }

    fun requestImgCode(): Single<BaseBean<ImgCodeBean>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.getVerifyImageCode()
                .compose(IoMainTransformerFactory.createTransformer())

    }
}
