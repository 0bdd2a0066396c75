/*
 * Defines the MVP pair for a single order's detail screen. The presenter loads an order by id or
 * posts a cancel request. The view shows the detail, a cancellation signal that carries no data,
 * or an error message with its code.
 */
package com.welvozo.dnwx.feature.order.mvp.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.OrderDetailBean
import okhttp3.RequestBody

interface OrderDetailContract {

    interface OrderDetailView : LoadingView {

        fun showOrderDetail(detail: OrderDetailBean)
        fun showOrderCancelled()
        fun showError(msg: String, errorCode: Int)
    }

    /**
     * requestCancelOrder sends a body. loadOrderDetail fetches a single order by its id string.
     */
    interface OrderDetailPresenter2 : BasePresenter2<OrderDetailView> {
        fun requestCancelOrder(body: RequestBody)
        fun loadOrderDetail(id: String)
    }
}
