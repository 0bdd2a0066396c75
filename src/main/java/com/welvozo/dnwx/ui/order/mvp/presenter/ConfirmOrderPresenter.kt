/*
 * Drives the order confirmation screen: it asks the repository for a price preview of an order,
 * then submits the order, each time with a request body built by the view. Both calls follow one
 * pattern: show loading, subscribe, dismiss loading, then send a nonzero response code to
 * showError and code 0 to the matching show method. A result that arrives after the view is gone
 * is dropped, since every callback runs only when mRootView is non-null.
 */
package com.welvozo.dnwx.ui.order.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.feature.order.mvp.contract.OrderConfirmContract
import com.welvozo.dnwx.feature.order.mvp.repository.OrderConfirmRepository
import okhttp3.RequestBody

class ConfirmOrderPresenter : BasePresenter<OrderConfirmContract.OrderConfirmView>(),
    OrderConfirmContract.OrderConfirmPresenter {

    /**
     * The repository is created on the first request, not when the presenter is built.
     */
    private val model: OrderConfirmRepository by lazy { OrderConfirmRepository() }

    override fun previewOrder(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.fetchOrderPreview(requestBody).subscribe({ bean ->
            mRootView?.let {
                it.dismissLoading()
                if (bean.code!=0){
                    it.showError(bean.msg,bean.code)
                }else  it.showOrderPreview(bean.data)
            }
        }, { throwable ->
            mRootView?.let {
                it.dismissLoading()
                it.showError(ApiExceptionHandler.handleException(throwable), ApiExceptionHandler.errorCode) }
        }))
    }

    override fun submitOrder(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.submitOrder(requestBody).subscribe({ bean ->
            mRootView?.let {
                it.dismissLoading()
                if (bean.code!=0){
                    it.showError(bean.msg,bean.code)
                }else  it.showSubmitResult(bean.data)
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
}
