package com.welvozo.dnwx.feature.order.mvp.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.OrderDetailBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

class OrderDetailRepository {
    fun fetchOrderDetail(id: String): i0<BaseBean<OrderDetailBean>> =
        NetAppProvider.requestService2.orderDetail(id)
            .a(IoMainTransformerFactory.createTransformer())

    /**
     * The response is typed Any, so its body is not read at this layer. It hits the same endpoint
     * as OrderListRepository.postOrderAction.
     */
    fun postOrderAction(requestBody: RequestBody): i0<BaseBean<Any>> =
        NetAppProvider.requestService2.postOrderAction(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
}
