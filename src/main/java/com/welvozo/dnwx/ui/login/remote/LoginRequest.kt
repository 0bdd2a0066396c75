package com.welvozo.dnwx.ui.login.remote

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.bean.WxLoginBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

class LoginRequest {

    /**
     * The result body is untyped (Any), so callers must check its shape themselves.
     */
    fun requestLogin(requestBody: RequestBody): i0<BaseBean<Any>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.login(requestBody)
                .a(IoMainTransformerFactory.createTransformer())
    }


    fun requestWxLogin(requestBody: RequestBody): i0<BaseBean<WxLoginBean>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.wxLogin(requestBody)
                .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same getImgCode call as in AccountRequest, AppRequest and CodeRequest; keep them in step.
     */
    fun requestImgCode(): i0<BaseBean<ImgCodeBean>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.getImgCode()
                .a(IoMainTransformerFactory.createTransformer())

    }
}
