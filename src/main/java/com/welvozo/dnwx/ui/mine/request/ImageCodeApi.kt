package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.i0

import okhttp3.RequestBody

class ImageCodeApi {

    /**
     * The four post calls share one shape: a body goes in and BaseBean<Any> comes back, so the
     * result is read only from the wrapper.
     */
    fun postAction(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2().postAction(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun postChange(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2().postChange(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun postUpdate(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2().postUpdate(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun postDelete(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2().postDelete(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Takes no input; pairing the returned code with a later post is left to the caller.
     */
    fun fetchImageCode(): i0<BaseBean<ImgCodeBean>> {
        return NetAppProvider.getRequestService2()
            .getImageCode()
            .a(IoMainTransformerFactory.createTransformer())
    }
}
