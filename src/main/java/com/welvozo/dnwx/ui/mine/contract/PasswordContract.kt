/*
 * Pairs a presenter that sends a password change as a prebuilt request body with a view that gets
 * a result message or an error.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import okhttp3.RequestBody

interface PasswordContract {
    interface View2 : LoadingView {
        fun showPasswordResult(msg: String)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestChangePassword(body: RequestBody)
    }
}
