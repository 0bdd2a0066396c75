/*
 * Contract for image-code screens: the presenter fetches an image code, verifies it, or sends an
 * SMS with it, and the view gets the image, messages, send results or errors.
 */
package com.welvozo.dnwx.ui.login.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.ImgCodeBean

/**
 * 验证码Contract
 */
interface ImgCodeContract {
    interface ImgCodeView : LoadingView {
        fun showImgCode(imgCode: ImgCodeBean)

        fun showMessage(message: String)

        fun showSendResult(result: String)

        fun showError(msg: String, errorCode: Int)
    }

    interface ImgCodePresenter : BasePresenter2<ImgCodeView> {
        fun fetchImgCode()

        fun sendSms(
            phone: String,
            code: String,
            key: String
        )

        /**
         * Takes the same code and key pair as sendSms, without a phone.
         */
        fun verifyImgCode(
            code: String,
            key: String
        )
    }
}
