/*
 * Sends a daily PK answer body through EveryDayPkModel and reports the outcome to the attached
 * view. Loading is shown first, then dismissed in both the success and the error branch before the
 * data or an error is shown.
 */
package com.welvozo.dnwx.ui.pk.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.pk.contract.EveryDayPkContract
import com.welvozo.dnwx.pk.model.EveryDayPkModel
import okhttp3.RequestBody

class EveryDayPkPresenter : BasePresenter<EveryDayPkContract.View2>(),EveryDayPkContract.Presenter {

    private val model by lazy {
        EveryDayPkModel()
    }

    override fun requestEveryDayPk(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.submitSinglePkAnswer(requestBody).subscribe({
            mRootView?.run {
                dismissLoading()
                // Only code 0 counts as success; any other code is shown with the server's msg.
                if (it.code != 0) showError(it.msg, it.code)
                else showEveryDayPk(it.data)
            }
        }, {
            mRootView?.run {
                dismissLoading()
                showError(ApiExceptionHandler.handle(it), ApiExceptionHandler.errorCode())
            }
        })
        addSubscription(disposable)
    }
}
