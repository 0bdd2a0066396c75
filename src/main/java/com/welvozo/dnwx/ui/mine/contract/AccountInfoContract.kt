/*
 * Declares the account info contract: three update methods each take one new text value, and the
 * view hears back through showInfoUpdated or showError with a message and code.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView

interface AccountInfoContract {
    interface View2 : LoadingView {
        fun showError(msg: String, errorCode: Int)

        fun showInfoUpdated(result: String)
    }

    interface Presenter : BasePresenter2<View2> {

        fun updateNickname(nickName: String)

        fun updateName(name: String)

        fun updateSignature(signature: String)
    }
}
