package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.CollectProductBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.i0

import okhttp3.RequestBody

/**
 * Holds no state; every method looks up getRequestService2() on each call instead of keeping the
 * service in a field.
 */
class CollectProductApi {

    /**
     * page and pageSize go to the service unchanged; no range check is done here.
     */
    fun fetchCollectProducts(page: Int, pageSize: Int): i0<BaseBean<CollectProductBean>> {
        return NetAppProvider.getRequestService2()
            .getCollectProducts(page, pageSize)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitBody(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .submitCollectProduct(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
