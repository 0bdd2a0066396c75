package com.welvozo.dnwx.feature.order.mvp.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.OrderDetailBean
import okhttp3.RequestBody

interface OrderDetailContract {

    interface OrderDetailView : LoadingView {

        fun showOrderDetail(detail: OrderDetailBean)
        fun showLoading3()
        fun showError(msg: String, errorCode: Int)
    }

    /**
     * updateOrder sends a body. loadOrderDetail fetches a single order by its id string.
     */
    interface OrderDetailPresenter2 : BasePresenter2<OrderDetailView> {
        fun updateOrder(body: RequestBody)
        fun loadOrderDetail(id: String)
    }
}
