/*
 * Lists collected products page by page and cancels collected products in a batch, each returning
 * the service Single with IoMainTransformerFactory's transformer composed in.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.CollectProductBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.Single

import okhttp3.RequestBody

/**
 * Holds no state; every method looks up getRequestService2() on each call instead of keeping the
 * service in a field.
 */
class CollectProductModel {

    /**
     * page and pageSize go to the service unchanged; no range check is done here.
     */
    fun fetchCollectProducts(page: Int, pageSize: Int): Single<BaseBean<CollectProductBean>> {
        return NetAppProvider.getRequestService2()
            .getMyCollectProductList(page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * The body goes to batchCancelCollectProduct, so submitting removes products from the
     * collection; the response carries no typed payload.
     */
    fun submitBody(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .batchCancelCollectProduct(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
