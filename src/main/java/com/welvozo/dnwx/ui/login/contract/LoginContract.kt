/*
 * Contract for the login screen: the presenter fetches an image code, logs in by phone, password
 * and code, or submits a prebuilt request body, and the view shows the image code, a Wx login
 * result, messages or errors.
 */
package com.welvozo.dnwx.ui.login.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.bean.WxLoginBean
import okhttp3.RequestBody

/**
 * 登录Contract
 */
interface LoginContract {
    interface LoginView : LoadingView {
        fun showImgCode(imgCode: ImgCodeBean)

        fun showWxLogin(wxLogin: WxLoginBean)

        fun showMessage(message: String)

        fun showError(msg: String, errorCode: Int)
    }

    interface LoginPresenter : BasePresenter2<LoginView> {
        fun fetchImgCode()

        fun login(
            phone: String,
            password: String,
            code: String
        )

        fun submitBody(body: RequestBody)
    }
}
