package com.welvozo.dnwx.ui.login.remote

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.AppEditionBean
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.bean.LoginBean
import com.welvozo.dnwx.bean.WxLoginBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

class AppRequest {

    /**
     * Goes through requestTokenService2, like requestToken; the other calls in this class use
     * requestService2.
     */
    fun requestAppEdition(edition: Int): i0<BaseBean<AppEditionBean>> {

        // 请求后台对应的Api
        return NetAppProvider.requestTokenService2.getAppEdition(edition)
                .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * wxBind and wxLoginAlt both return WxLoginBean, while unbind and smsLogin return an untyped
     * Any body.
     */
    fun requestWxBind(requestBody: RequestBody): i0<BaseBean<WxLoginBean>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.wxBind(requestBody)
                .a(IoMainTransformerFactory.createTransformer())

    }


    fun requestUnbind(requestBody: RequestBody): i0<BaseBean<Any>> {

        // 请求后台对应的Api
        return NetAppProvider.requestService2.unbind(requestBody)
                .a(IoMainTransformerFactory.createTransformer())
    }


    fun requestWxLoginAlt(requestBody: RequestBody): i0<BaseBean<WxLoginBean>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.wxLoginAlt(requestBody)
                .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * password and scope may be null and are handed to getToken unchanged; the other four must be
     * non-null strings.
     */
    fun requestToken(grant_type: String,client_id: String,client_secret: String,username: String, password: String?, scope: String?): i0<BaseBean<LoginBean>> {
        // 请求后台对应的Api
        return NetAppProvider.requestTokenService2.getToken(grant_type,client_id, client_secret,username, password,scope)
                .a(IoMainTransformerFactory.createTransformer())

    }

    fun requestSmsLogin(requestBody: RequestBody): i0<BaseBean<Any>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.smsLogin(requestBody)
                .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same getImgCode call as in the other request classes.
     */
    fun requestImgCode(): i0<BaseBean<ImgCodeBean>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.getImgCode()
                .a(IoMainTransformerFactory.createTransformer())

    }
}
