/*
 * Wraps the two order-confirmation calls of requestService2. One fetches a preview and the other
 * submits the order, and both take the same kind of request body. Each returns the service's
 * Single of BaseBean, passed through the transformer from
 * IoMainTransformerFactory.createTransformer before it reaches the presenter.
 */
package com.welvozo.dnwx.feature.order.mvp.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.OrderPreviewBean
import com.welvozo.dnwx.bean.SubmitOrderBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class OrderConfirmRepository {
    fun fetchOrderPreview(requestBody: RequestBody): Single<BaseBean<OrderPreviewBean>> =
        NetAppProvider.requestService2.getOrderPreview(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())

    /**
     * The body is passed on unchanged; building the right body for submission is up to the caller.
     */
    fun submitOrder(requestBody: RequestBody): Single<BaseBean<SubmitOrderBean>> =
        NetAppProvider.requestService2.submitOrder(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
}
