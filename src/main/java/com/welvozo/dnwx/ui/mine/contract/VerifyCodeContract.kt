package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.ImgCodeBean

interface VerifyCodeContract {

    interface View2 : LoadingView {
        fun showError(msg: String, errorCode: Int)
        fun showImgCode(imgCode: ImgCodeBean)
        fun showSendResult(result: String)
        fun showVerifyResult(result: String)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestImgCode()
        /**
         * Sending the SMS code carries the typed image code together with imgKey.
         */
        fun sendSmsCode(phone: String, imgCode: String, imgKey: String)
        /**
         * Changing the phone takes only the new phone and the SMS code, with no image code or
         * imgKey.
         */
        fun bindPhone(phone: String, smsCode: String)
    }
}
