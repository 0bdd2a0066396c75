/*
 * Wraps the requests for changing a bound phone number: an image captcha, sending a code to the
 * phone, and the update itself. Each call goes through requestService2 with
 * IoMainTransformerFactory's transformer composed in. Nothing is stored between calls, so any
 * captcha or code value must be carried by the caller into the next body.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class ChangePhoneModel {

    /**
     * Changing the phone and sending the code both take a caller-built RequestBody and return BaseBean<Any>.
     */
    fun updateStudentPhone(body: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.updateStudentPhone(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun sendVerifyCodeToPhone(body: RequestBody): Single<BaseBean<Any>> {
        // The body is forwarded unchanged to sendVerifyCodeToPhone.
        return NetAppProvider.requestService2.sendVerifyCodeToPhone(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Uses the same getVerifyImageCode service as BindingMailboxModel.getImgCode, so a change to it
     * affects both flows.
     */
    fun fetchCaptcha(): Single<BaseBean<ImgCodeBean>> {
        return NetAppProvider.requestService2.getVerifyImageCode()
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
