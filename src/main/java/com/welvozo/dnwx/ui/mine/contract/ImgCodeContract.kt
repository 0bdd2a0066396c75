/*
 * Declares the image code and SMS contract: requestImgCode gives the view an ImgCodeBean.
 * verifyImgCode and sendSmsCode both carry the imgKey together with the typed code, and answer
 * through showVerifyResult, showSendResult or showError.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.ImgCodeBean

interface ImgCodeContract {

    interface View2 : LoadingView {
        fun showError(msg: String, errorCode: Int)
        fun showImgCode(imgCode: ImgCodeBean)
        fun showSendResult(result: String)
        fun showVerifyResult(result: String)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestImgCode()
        fun verifyImgCode(imgKey: String, imgCode: String)
        /**
         * In this signature imgKey comes before imgCode, so callers must keep that order.
         */
        fun sendSmsCode(phone: String, imgKey: String, imgCode: String)
    }
}
