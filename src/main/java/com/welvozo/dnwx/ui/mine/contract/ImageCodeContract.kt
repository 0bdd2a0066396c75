package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.ImgCodeBean

/**
 * Contract for the image-code and SMS flow. Each outcome reaches View2 through its own callback.
 */
interface ImageCodeContract {

    interface View2 : LoadingView {
        fun showImageCode(data: ImgCodeBean)
        fun showSmsSent(msg: String)
        fun showSmsFailed(msg: String)
        fun showMobileError(msg: String)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestImageCode()
        fun requestSmsCode(mobile: String)
        /**
         * Bind, change and check all take the code before the mobile, in that order.
         */
        fun requestBindMobile(code: String, mobile: String)
        fun requestChangeMobile(code: String, mobile: String)
        fun requestCheckCode(code: String, mobile: String)
    }
}
