package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

class CaptchaRequest {

    /**
     * Verify and reset both take a caller-built RequestBody and return BaseBean<Any>.
     */
    fun verifyCaptcha(body: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2._verifyCaptcha(body)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun resetCaptcha(body: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2._resetCaptcha(body)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Uses the same getImageCode service as ImgCodeRequest.fetchImageCode, so a change to it
     * affects both flows.
     */
    fun fetchCaptcha(): i0<BaseBean<ImgCodeBean>> {
        return NetAppProvider.requestService2.getImageCode()
            .a(IoMainTransformerFactory.createTransformer())
    }
}
