/*
 * Wraps three login-screen calls on NetAppProvider.requestService2: sendLoginVerifyCode,
 * wxLoginBindPhone and the image-code fetch. Each returns the service's Single after composing it
 * with the IoMainTransformerFactory transformer, and bodies come from the caller unchanged.
 */
package com.welvozo.dnwx.ui.login.remote

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.bean.WxLoginBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class LoginRequest {

    fun sendLoginVerifyCode(requestBody: RequestBody): Single<BaseBean<Any>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.sendLoginVerifyCode(requestBody)
                .compose(IoMainTransformerFactory.createTransformer())
    }


    /**
     * Unlike sendLoginVerifyCode, the result here is typed as a WxLoginBean inside BaseBean.
     */
    fun wxLoginBindPhone(requestBody: RequestBody): Single<BaseBean<WxLoginBean>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.wxLoginBindPhone(requestBody)
                .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same getVerifyImageCode call as in AccountRequest, AppRequest and CodeRequest; keep them in step.
     */
    fun requestImgCode(): Single<BaseBean<ImgCodeBean>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.getVerifyImageCode()
                .compose(IoMainTransformerFactory.createTransformer())

    }
}
