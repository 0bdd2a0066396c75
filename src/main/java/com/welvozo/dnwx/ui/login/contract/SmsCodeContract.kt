/*
 * Contract for SMS code screens: the presenter fetches an image code, sends an SMS and verifies a
 * received code, the last two keyed by phone and an SMS type string, and the view shows the image
 * code, messages, a sent notice or errors.
 */
package com.welvozo.dnwx.ui.login.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.ImgCodeBean

/**
 * 短信验证码Contract
 */
interface SmsCodeContract {
    interface SmsCodeView : LoadingView {
        fun showImgCode(imgCode: ImgCodeBean)

        fun showMessage(message: String)

        fun showSmsSent(
            message: String
        )
        fun showError(msg: String, errorCode: Int)
    }

    interface SmsCodePresenter : BasePresenter2<SmsCodeView> {
        fun fetchImgCode()
        fun sendSms(
            phone: String,
            smsType: String,
            isRodsms: String
        )
        fun verifySms(
            phone: String,
            smsType: String,
            code: String
        )
    }
}
