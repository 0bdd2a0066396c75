package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.FeedBackTypeBean
import com.welvozo.dnwx.bean.LoadImageBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.i0

import okhttp3.RequestBody

class FeedbackApi {

    fun fetchFeedbackTypes(): i0<BaseBean<List<FeedBackTypeBean>>> {
        return NetAppProvider.getRequestService2()
            .getFeedbackTypes()
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * submitFeedback and submitForm are separate endpoints, and the caller picks which one to use.
     */
    fun submitFeedback(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .submitFeedback(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Uses getRequestImgService2(), not getRequestService2() like every other call in these
     * classes. Images go as a list of base64 strings, and an empty list is forwarded as is.
     */
    fun uploadImages(img_base64: ArrayList<String>): i0<BaseBean<LoadImageBean>> {
        return NetAppProvider.getRequestImgService2()
            .upLoadImage(img_base64)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitForm(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .submitForm(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
