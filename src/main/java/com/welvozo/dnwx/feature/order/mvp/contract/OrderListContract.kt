/*
 * Defines the MVP pair for the paged order list. The presenter loads orders by an optional status
 * and page, or posts a cancel request. The view gets each loaded OrderBean, per-state counts that
 * may be null, updated orders, a cancellation signal, the end of loading, or an error.
 */
package com.welvozo.dnwx.feature.order.mvp.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.OrderBean
import com.welvozo.dnwx.bean.OrderStateCount
import okhttp3.RequestBody

interface OrderListContract {

    interface OrderListView : LoadingView {
        fun showOrder(order: OrderBean)
        fun showOrderStateCount(stateCount: OrderStateCount?)
        fun showOrderUpdate(order: OrderBean)
        fun showOrderCancelled()
        fun setLoadComplete()
        fun showError(msg: String, errorCode: Int)
    }

    interface OrderListPresenter : BasePresenter2<OrderListView> {

        /**
         * page may be null here, but OrderListRepository.fetchOrders takes a non-null page and
         * pageSize, so a presenter must resolve both before calling it.
         */
        fun loadOrders(status: Int?, page: Int?)
        fun requestCancelOrder(body: RequestBody)
    }

}
