/*
 * Declares the password change contract: changePassword takes the old and new password, and the
 * view gets showChangeResult or showError.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView

interface ChangePasswordContract {

    interface View2 : LoadingView {
        fun showChangeResult(result: String)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {

        fun changePassword(oldPwd: String, newPwd: String)
    }
}
