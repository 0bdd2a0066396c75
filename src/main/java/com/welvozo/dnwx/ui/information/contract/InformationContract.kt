/*
 * Pairs a view that receives a string result or an error with its code with a presenter whose
 * loadInformation takes no input.
 */
package com.welvozo.dnwx.ui.information.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView

interface InformationContract {

    interface View2 : LoadingView {
        fun showResult(result: String)
        fun showError(msg: String,errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun loadInformation()
    }
}
