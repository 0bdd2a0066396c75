package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.ImgCodeBean

/**
 * Contract for the image-code and verification-code flow. Each outcome reaches View2 through its
 * own callback.
 */
interface ImageCodeContract {

    interface View2 : LoadingView {
        fun showImageCode(data: ImgCodeBean)
        fun showCodeSent(msg: String)
        fun showPhoneVerified(msg: String)
        fun showEmailVerified(msg: String)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestImageCode()
        fun requestVerifyEmail(verify_code: String)
        /**
         * Verifying the phone takes the phone before the verification code. Both send requests
         * take the typed image code before its key.
         */
        fun requestVerifyPhone(phone: String, verify_code: String)
        fun requestSendPhoneCode(code: String, key: String)
        fun requestSendEmailCode(code: String, key: String)
    }
}
