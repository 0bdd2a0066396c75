package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

class ImgCodeRequest {

    /**
     * Sending and checking an SMS code both take a caller-built RequestBody and return an untyped
     * BaseBean<Any>.
     */
    fun sendSmsCode(body: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2._sendSmsCode(body)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun checkSmsCode(body: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2._checkSmsCode(body)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 图片验证码
     */
    fun fetchImageCode(): i0<BaseBean<ImgCodeBean>> {
        // Uses the same getImageCode service as CaptchaRequest.fetchCaptcha, so a change to it
        // affects both.
        return NetAppProvider.requestService2.getImageCode()
            .a(IoMainTransformerFactory.createTransformer())
    }
}
