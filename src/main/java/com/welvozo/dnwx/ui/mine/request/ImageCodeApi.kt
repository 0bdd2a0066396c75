/*
 * Exposes five remote calls as RxJava Singles whose results come wrapped in BaseBean. Each method
 * gets the service from NetAppProvider afresh, calls one endpoint and composes the shared
 * IoMainTransformerFactory transformer. Four of them forward a RequestBody that the caller built,
 * and fetchImageCode takes no input. No state is kept, so the calls are independent of one
 * another.
 */
package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.Single

import okhttp3.RequestBody

class ImageCodeApi {

    /**
     * The caller builds the request body, and this class adds no fields and runs no checks before
     * sending it.
     */
    fun sendVerifyCodeToStudent(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2().sendVerifyCodeToStudent(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun sendEmailVerifyCodeToStudent(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2().sendEmailVerifyCodeToStudent(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun verifyStudentEmail(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2().verifyStudentEmail(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun verifyStudentPhone(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2().verifyStudentPhone(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun fetchImageCode(): Single<BaseBean<ImgCodeBean>> {
        return NetAppProvider.getRequestService2()
            .getVerifyImageCode()
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
