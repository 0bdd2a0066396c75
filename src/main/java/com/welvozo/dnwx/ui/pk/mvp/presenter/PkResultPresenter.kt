/*
 * Drives the PK result screen with three requests through one lazily built PkModel: sharing a PK
 * to earn energy, loading the result of a PK, and loading the subject list for an answer sheet
 * filtered by catch_status. Each request shows loading and dismisses it on success or error. It
 * then sends code-0 data to its show method, and other codes or stream errors to showError.
 * Finally it registers the disposable with addSubscription.
 */
package com.welvozo.dnwx.ui.pk.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.pk.contract.PkResultContract
import com.welvozo.dnwx.pk.model.PkModel
import java.util.HashMap

class PkResultPresenter : BasePresenter<PkResultContract.View2>(),PkResultContract.Presenter {

    private val model by lazy { PkModel() }

    override fun requestShareEnergy(pk_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // The request map holds only pk_id, which JsonEncoder turns into the body sent to
        // sharePkGetEnergy.
        val requestMap = HashMap<String, Any>()
        requestMap["pk_id"] = pk_id
        val requestBody = JsonUtils.JsonEncoder.encode(requestMap)
        // The share response goes to showPkStatus, not showPkResult.
        val disposable = model.sharePkGetEnergy(requestBody).subscribe({
            mRootView?.run {
                dismissLoading()
                if (it.code != 0) showError(it.msg, it.code)
                else showPkStatus(it.data)
            }
        }, {
            mRootView?.run {
                dismissLoading()
                // The code shown here comes from ApiExceptionHandler.errorCode(), not from any
                // response, because no response was received.
                showError(ApiExceptionHandler.handle(it), ApiExceptionHandler.errorCode())
            }
        })
        addSubscription(disposable)
    }

    override fun requestPkResult(pk_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // pk_id is passed straight to the model here, unlike requestShareEnergy, which wraps it in
        // a JSON body.
        val disposable = model.fetchPkResult(pk_id).subscribe({
            mRootView?.run {
                dismissLoading()
                if (it.code != 0) showError(it.msg, it.code)
                else showPkResult(it.data)
            }
        }, {
            mRootView?.run {
                dismissLoading()
                showError(ApiExceptionHandler.handle(it), ApiExceptionHandler.errorCode())
            }
        })
        addSubscription(disposable)
    }

    override fun requestSubjectList(sheet_id: String, catch_status: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        // Unlike the other two requests, this one passes fixed leading arguments along with
        // sheet_id and catch_status, and its result goes to showSubjectList.
        val disposable = model.fetchErrorTopicAnalysis(1, 999,sheet_id, catch_status).subscribe({
            mRootView?.run {
                dismissLoading()
                if (it.code != 0) showError(it.msg, it.code)
                else showSubjectList(it.data)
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
