/*
 * Wraps three separate service calls used for e-mail binding: an image captcha, a code sent to the
 * address, and the change of address. Each returns the service Single with
 * IoMainTransformerFactory's transformer composed in, and nothing here enforces an order, so any
 * captcha or code value has to be carried by the caller into the next body.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class BindingMailboxModel {

    /**
     * Sending the e-mail code and changing the e-mail both take a caller-built RequestBody and return an untyped
     * BaseBean<Any>.
     */
    fun sendEmailCode(body: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.sendVerifyCodeToEmail(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * The body goes to updateStudentEmail exactly as built; no field is checked here.
     */
    fun changeEmail(body: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.updateStudentEmail(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 图片验证码
     */
    fun getImgCode(): Single<BaseBean<ImgCodeBean>> {
        // Uses the same getVerifyImageCode service as ChangePhoneModel.fetchCaptcha, so a change to it
        // affects both.
        return NetAppProvider.requestService2.getVerifyImageCode()
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
