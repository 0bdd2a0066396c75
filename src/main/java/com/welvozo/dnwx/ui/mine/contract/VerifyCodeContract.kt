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
         * Binding carries imgKey together with the SMS code.
         */
        fun bindPhone(imgKey: String, phone: String, smsCode: String)
        /**
         * Unlike ImgCodeContract.sendSmsCode, this takes only phone and imgKey, with no image
         * code.
         */
        fun sendSmsCode(phone: String, imgKey: String)
    }
}
