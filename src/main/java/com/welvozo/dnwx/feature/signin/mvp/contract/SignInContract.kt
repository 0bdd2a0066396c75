/*
 * Defines the MVP pair for sign-in. The presenter's requestSignIn takes no arguments, and the view
 * shows the resulting SignInBean or an error message with its code.
 */
package com.welvozo.dnwx.feature.signin.mvp.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.SignInBean

interface SignInContract {
    interface SignInView : LoadingView {
        fun showSignIn(bean: SignInBean)
        fun showError(msg: String, errorCode: Int)
    }

    interface SignInPresenter2 : BasePresenter2<SignInView> {
        fun requestSignIn()
    }
}
