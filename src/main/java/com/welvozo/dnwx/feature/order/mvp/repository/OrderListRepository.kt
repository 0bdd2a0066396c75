/*
 * Wraps the order list and cancel calls of requestService2. Each returns a Single of BaseBean
 * passed through IoMainTransformerFactory's transformer.
 */
package com.welvozo.dnwx.feature.order.mvp.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.OrderBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class OrderListRepository {
    /**
     * status may be null while page and pageSize may not; all three are forwarded unchanged to
     * getOrders.
     */
    fun fetchOrders(status: Int?, page: Int, pageSize: Int): Single<BaseBean<OrderBean>> =
        NetAppProvider.requestService2.getOrders(status, page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())

    fun cancelOrder(requestBody: RequestBody): Single<BaseBean<Any>> =
        NetAppProvider.requestService2.cancelOrder(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
}
