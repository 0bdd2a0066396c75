package com.welvozo.dnwx.feature.order.mvp.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.OrderDetailBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class OrderDetailRepository {
    fun fetchOrderDetail(id: String): Single<BaseBean<OrderDetailBean>> =
        NetAppProvider.requestService2.getOrderInfo(id)
            .compose(IoMainTransformerFactory.createTransformer())

    /**
     * The response is typed Any, so its body is not read at this layer. It hits the same endpoint
     * as OrderListRepository.cancelOrder.
     */
    fun cancelOrder(requestBody: RequestBody): Single<BaseBean<Any>> =
        NetAppProvider.requestService2.cancelOrder(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
}
