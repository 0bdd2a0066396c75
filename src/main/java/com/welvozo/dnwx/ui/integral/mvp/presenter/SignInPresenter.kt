/*
 * Runs the sign-in request: it shows loading, subscribes to the repository's sign-in stream, and
 * passes either the data or an error to the view, dismissing loading first in each path.
 */
package com.welvozo.dnwx.ui.integral.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.feature.signin.mvp.contract.SignInContract
import com.welvozo.dnwx.feature.signin.mvp.repository.SignInRepository

class SignInPresenter :
    BasePresenter<SignInContract.SignInView>(), SignInContract.SignInPresenter2 {
    private val model by lazy { SignInRepository() }
    override fun requestSignIn() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.requestSignIn().subscribe({
            // If the view is gone when a result arrives, the result is dropped and loading is not
            // dismissed.
            mRootView?.let { view ->
                view.dismissLoading()
                // A nonzero code means the call failed; msg and code go to the view instead of
                // data.
                if (it.code != 0) {
                    view.showError(it.msg, it.code)
                } else {
                    view.showSignIn(it.data)
                }
            }
        }, {
            mRootView?.let { view ->
                view.dismissLoading()
                view.showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.errorCode)
            }
        })
        // Handed to the base presenter so it holds the subscription.
        addSubscription(disposable)
    }

}
