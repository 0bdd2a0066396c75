/*
 * Loads an agreement text for the view: loadAgreement shows loading, asks AgreementRequest for the
 * agreement named by another_name, then hides loading and passes the view either the returned data
 * or the server's msg and code. A thrown error goes to showError instead, with text and code taken
 * from ApiExceptionHandler.
 */
package com.welvozo.dnwx.ui.login.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.login.contract.AgreementContract
import com.welvozo.dnwx.ui.login.remote.AgreementRequest

class AgreementPresenter : BasePresenter<AgreementContract.AgreementView>(), AgreementContract.AgreementPresenter2
{
    // Created on the first loadAgreement call and reused by every later one.
    private val model: AgreementRequest by lazy { AgreementRequest() }

    override fun loadAgreement(another_name: String)
    {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.requestAgreement(another_name)
            .subscribe({
                           mRootView?.apply {
                               dismissLoading()
                               // a non-zero code means the server rejected the request
                               if (it.code != 0) {
                                   showError(it.msg, it.code)
                               } else {
                                   showAgreement(it.data)
                               }
                           }
                       }, {
                           mRootView?.apply {
                               dismissLoading()
                               // Kotlin evaluates arguments left to right, so getCode is read only
                               // after handleException has run for this error.
                               showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.getCode())
                           }
                       })
        addSubscription(disposable)
    }
}
