/*
 * Serves the paged order list: it loads orders by state, twenty at a time, and cancels orders from
 * the list. The page field is state shared across calls to loadOrders. A caller passes a page
 * number to jump to that page, or null to continue from the last one, and each successful response
 * advances it by one. Page 1 feeds either the full list or only the per-state counts, and later
 * pages go to showOrderUpdate.
 */
package com.welvozo.dnwx.ui.order.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.feature.order.mvp.contract.OrderListContract
import com.welvozo.dnwx.feature.order.mvp.repository.OrderListRepository
import okhttp3.RequestBody

class OrderPresenter : BasePresenter<OrderListContract.OrderListView>(),
    OrderListContract.OrderListPresenter {

    private val model: OrderListRepository by lazy { OrderListRepository() }

    /**
     * Next page to request. It starts at 1 and grows only on success, so a failed load can be
     * retried with null to fetch the same page again.
     */
    private var page: Int = 1

    override fun requestCancelOrder(requestBody: RequestBody ) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.cancelOrder(requestBody).subscribe({ bean ->
            mRootView?.let {
                it.dismissLoading()
                // Success is reported only through showOrderCancelled. No list data reaches the view.
                if (bean.code!=0){
                    it.showError(bean.msg,bean.code)
                }else  it.showOrderCancelled()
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
     * 加载订单
     * @param state 订单状态
     * @param pageNo 页码
     */
    override fun loadOrders(state: Int?, pageNo: Int?) {
        checkViewAttached()
        // For example, loadOrders(s, 1) asks for page 1. If 12 orders come back, setLoadComplete
        // is called and page becomes 2, so a following loadOrders(s, null) asks for page 2.
        this.page = pageNo ?: this.page
        mRootView?.showLoading()
        addSubscription(
            model.fetchOrders(state, this.page, 20).subscribe({ bean ->
                mRootView?.let {
                    it.dismissLoading()
                    if (bean.code!=0){
                        it.showError(bean.msg,bean.code)
                    }else {
                        if (this.page == 1){
                            if (bean.data.orders!=null){
                                it.showOrder(bean.data)
                            }else  it.showOrderStateCount(bean.data.state_count_info)
                        }else  it.showOrderUpdate(bean.data)
                        // a page shorter than the page size means there is nothing more to load
                        if (bean.data.orders!=null){
                            if ((bean.data?.orders?.size ?: 0) < 20) it.setLoadComplete()
                        }
                        this.page++
                    }
                }
            }, { throwable ->
                mRootView?.let {
                    it.dismissLoading()
                    it.showError(
                        ApiExceptionHandler.handleException(throwable), ApiExceptionHandler.errorCode
                    )
                }
            })
        )
    }
}
