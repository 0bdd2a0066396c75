/*
 * Loads one order's detail by id and cancels that order, passing each outcome to the detail view.
 * Each method shows loading and hands the repository's stream to addSubscription; every outcome
 * then dismisses loading first. A response code other than 0 goes to showError with the server's
 * message and code. A thrown error goes to showError with a message and code from
 * ApiExceptionHandler.
 */
package com.welvozo.dnwx.ui.order.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.feature.order.mvp.contract.OrderDetailContract
import com.welvozo.dnwx.feature.order.mvp.repository.OrderDetailRepository
import okhttp3.RequestBody

class OrderDetailPresenter : BasePresenter<OrderDetailContract.OrderDetailView>(),
    OrderDetailContract.OrderDetailPresenter2 {

    private val model: OrderDetailRepository by lazy { OrderDetailRepository() }

    override fun requestCancelOrder(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            model.cancelOrder(requestBody)
                .subscribe({ bean ->
                    mRootView?.let {
                        it.dismissLoading()
                        // On success, the view only gets showOrderCancelled, which shows the cancelled
                        // state. The response data is not passed on.
                        if (bean.code!=0){
                            it.showError(bean.msg,bean.code)
                        }else it.showOrderCancelled()
                    }
                }, { throwable ->
                    mRootView?.let {
                        it.dismissLoading()
                        // Arguments are evaluated left to right, so errorCode is read only after
                        // handleException has been given this throwable.
                        it.showError(
                            ApiExceptionHandler.handleException(throwable), ApiExceptionHandler.errorCode
                        )
                    }
                })
        )
    }

    override fun loadOrderDetail(id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // The id is passed as a plain string, and on code 0 the whole response data goes to
        // showOrderDetail.
        addSubscription(model.fetchOrderDetail(id).subscribe({ bean ->
            mRootView?.let {
                it.dismissLoading()
                if (bean.code!=0){
                    it.showError(bean.msg,bean.code)
                }else  it.showOrderDetail(bean.data)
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
