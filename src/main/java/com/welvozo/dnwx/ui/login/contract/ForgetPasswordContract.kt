/*
 * Pairs the password-reset view, which shows a success message or an error with its code, with a
 * presenter resetting by phone and password.
 */
package com.welvozo.dnwx.ui.login.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView

/**
 * 忘记密码Contract
 */
interface ForgetPasswordContract {
    interface ForgetPasswordView : LoadingView {
        fun showSuccess(message: String)

        fun showError(msg: String, errorCode: Int)
    }

    interface ForgetPasswordPresenter2 : BasePresenter2<ForgetPasswordView> {
        fun resetPassword(phone: String, password: String)
    }
}
