/*
 * Loads dictionary entries by code and fetches payment info for an order, reporting to the payment
 * view. Unlike the other calls, a failed requestPayInfo goes to showPayResult, not showError,
 * whether it failed with a nonzero response code or a thrown error, so the view handles it as a
 * payment outcome. Each callback first dismisses loading and does nothing if the view is gone.
 */
package com.welvozo.dnwx.ui.order.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.feature.order.mvp.contract.PaymentContract
import com.welvozo.dnwx.feature.order.mvp.repository.PaymentRepository
import okhttp3.RequestBody

class PaymentOrderPresenter : BasePresenter<PaymentContract.PaymentView>(),
    PaymentContract.PaymentPresenter {

    private val model: PaymentRepository by lazy { PaymentRepository() }
    override fun loadDictionaries(code: String) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.fetchDictionaries(code).subscribe({ bean ->
            mRootView?.let {
                it.dismissLoading()
                if (bean.code!=0){
                    it.showError(bean.msg,bean.code)
                }else  it.showDictionaries(bean.data)
            }
        }, { throwable ->
            mRootView?.let {
                it.dismissLoading()
                it.showError(
                    ApiExceptionHandler.handleException(throwable), ApiExceptionHandler.errorCode
                )
            }
        }))
    }

    /**
     * The request body is sent as given, and on code 0 the payment data goes to showPayInfo for
     * the view to use.
     */
    override fun requestPayInfo(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.fetchPayInfo(requestBody).subscribe({ bean ->
            mRootView?.let {
                it.dismissLoading()
                if (bean.code!=0){
                    it.showPayResult(bean.msg,bean.code)
                }else  it.showPayInfo(bean.data)
            }
        }, { throwable ->
            mRootView?.let {
                it.dismissLoading()
                it.showPayResult(
                    ApiExceptionHandler.handleException(throwable), ApiExceptionHandler.errorCode
                )
            }
        }))
    }
}
