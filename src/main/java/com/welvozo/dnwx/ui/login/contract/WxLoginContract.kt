/*
 * Contract for the Wx login screen: four presenter calls take a ready RequestBody, for Wx login,
 * login records, phone-code login and SMS codes, besides image-code fetch and phone login; the
 * view gets notices, login, Wx and bind results, messages and errors.
 */
package com.welvozo.dnwx.ui.login.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.bean.LoginBean
import com.welvozo.dnwx.bean.WxLoginBean
import okhttp3.RequestBody

/**
 * 微信登陆Contract
 */
interface WxLoginContract {
    interface WxLoginView : LoadingView {
        fun showNotice(notice: String)

        fun showImgCode(imgCode: ImgCodeBean)

        fun showLogin(login: LoginBean)

        fun showWxLogin(wxLogin: WxLoginBean)

        fun showWxBind(wxLogin: WxLoginBean)

        fun showMessage(message: String)

        fun showError(msg: String, errorCode: Int)
    }

    interface WxLoginPresenter : BasePresenter2<WxLoginView> {
        fun requestWxLogin(body: RequestBody)

        fun requestAddLoginRecord(body: RequestBody)

        fun requestPhoneCodeLogin(body: RequestBody)
        fun requestSmsCode(body: RequestBody)

        fun fetchImgCode()

        /**
         * Unlike LoginContract.login, password and code are nullable here, so callers may pass
         * either as null.
         */
        fun login(
            phone: String,
            password: String?,
            code: String?
        )
    }
}
