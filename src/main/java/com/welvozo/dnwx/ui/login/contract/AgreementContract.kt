/*
 * Pairs the agreement view, which shows an agreement or an error with its code, with a presenter
 * that loads one by type string.
 */
package com.welvozo.dnwx.ui.login.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.AgreementBean

/**
 * 协议Contract
 */
interface AgreementContract {
    interface AgreementView : LoadingView {
        fun showAgreement(agreement: AgreementBean)
        fun showError(msg: String, errorCode: Int)
    }

    interface AgreementPresenter2 : BasePresenter2<AgreementView> {
        fun loadAgreement(type: String)
    }
}
