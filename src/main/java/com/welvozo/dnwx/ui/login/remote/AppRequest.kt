/*
 * Groups app-level calls for version checks, tokens, login info, login records, verification codes
 * and image codes. requestAppEdition and requestToken go through
 * NetAppProvider.requestTokenService2, and every other method goes through requestService2. Each
 * Single is composed with the IoMainTransformerFactory transformer before it is returned, and
 * request bodies come ready-built from the caller.
 */
package com.welvozo.dnwx.ui.login.remote

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.AppEditionBean
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.bean.LoginBean
import com.welvozo.dnwx.bean.WxLoginBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class AppRequest {

    /**
     * edition is sent as an Int and the answer is parsed as AppEditionBean. Unlike most calls
     * here, it goes through requestTokenService2.
     */
    fun requestAppEdition(edition: Int): Single<BaseBean<AppEditionBean>> {

        // 请求后台对应的Api
        return NetAppProvider.requestTokenService2.getAppEdition(edition)
                .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * getPhoneLoginInfo and checkWxLoginBindPhone both return WxLoginBean, while addLoginRecord and
     * sendLoginVerifyCode return an untyped Any body.
     */
    fun getPhoneLoginInfo(requestBody: RequestBody): Single<BaseBean<WxLoginBean>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.getPhoneLoginInfo(requestBody)
                .compose(IoMainTransformerFactory.createTransformer())

    }


    fun addLoginRecord(requestBody: RequestBody): Single<BaseBean<Any>> {

        // 请求后台对应的Api
        return NetAppProvider.requestService2.addLoginRecord(requestBody)
                .compose(IoMainTransformerFactory.createTransformer())
    }


    fun checkWxLoginBindPhone(requestBody: RequestBody): Single<BaseBean<WxLoginBean>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.checkWxLoginBindPhone(requestBody)
                .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * The arguments are handed to requestToken in the order they arrive. password and scope may be
     * null and are forwarded as null.
     */
    fun requestToken(grant_type: String,client_id: String,client_secret: String,username: String, password: String?, scope: String?): Single<BaseBean<LoginBean>> {
        // 请求后台对应的Api
        return NetAppProvider.requestTokenService2.requestToken(grant_type,client_id, client_secret,username, password,scope)
                .compose(IoMainTransformerFactory.createTransformer())

    }

    /**
     * This is the same sendLoginVerifyCode endpoint that LoginRequest uses.
     */
    fun sendLoginVerifyCode(requestBody: RequestBody): Single<BaseBean<Any>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.sendLoginVerifyCode(requestBody)
                .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same getVerifyImageCode call as in the other request classes.
     */
    fun requestImgCode(): Single<BaseBean<ImgCodeBean>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.getVerifyImageCode()
                .compose(IoMainTransformerFactory.createTransformer())

    }
}
