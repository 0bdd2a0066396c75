package com.welvozo.dnwx.ui.login.remote

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

class AccountRequest {

    /**
     * Both account calls take a RequestBody built by the caller; no fields are checked or added
     * here.
     */
    fun requestAccount(requestBody: RequestBody): i0<BaseBean<Any>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.account(requestBody)
                .a(IoMainTransformerFactory.createTransformer())
    }

    fun requestAccountUpdate(requestBody: RequestBody): i0<BaseBean<Any>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.updateAccount(requestBody)
                .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Duplicates requestImgCode in LoginRequest, AppRequest and CodeRequest against the same
     * endpoint.
     */
    fun requestImgCode(): i0<BaseBean<ImgCodeBean>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.getImgCode()
                .a(IoMainTransformerFactory.createTransformer())

    }
}
