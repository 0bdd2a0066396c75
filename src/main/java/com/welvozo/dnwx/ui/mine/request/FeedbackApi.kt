/*
 * Exposes four remote calls as RxJava Singles whose results come wrapped in BaseBean. Each method
 * asks NetAppProvider for a service on every call, invokes one endpoint and passes the Single
 * through the transformer built by IoMainTransformerFactory. The class keeps no state, so the
 * calls need no particular order.
 */
package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.FeedBackTypeBean
import com.welvozo.dnwx.bean.LoadImageBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.Single

import okhttp3.RequestBody

class FeedbackApi {

    fun fetchFeedbackTypes(): Single<BaseBean<List<FeedBackTypeBean>>> {
        return NetAppProvider.getRequestService2()
            .getFeedbackTypeList()
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun submitFeedback(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .submitFeedback(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Unlike the other methods here, this goes through getRequestImgService2, and it hands the
     * list of strings to that service as is.
     */
    fun uploadImages(img_base64: ArrayList<String>): Single<BaseBean<LoadImageBean>> {
        return NetAppProvider.getRequestImgService2()
            .upLoadImage(img_base64)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun submitForm(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .submitStudentFeedback(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
