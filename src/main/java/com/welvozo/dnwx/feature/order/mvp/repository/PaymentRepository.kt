/*
 * Wraps the payment calls of requestService2: a dictionary lookup by code and a pay-info request
 * built from a body. Each returns the service's Single of BaseBean, composed with the transformer
 * from IoMainTransformerFactory.createTransformer, so presenters get it in the same form as the
 * other repositories give theirs.
 */
package com.welvozo.dnwx.feature.order.mvp.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.PayInfoBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class PaymentRepository {
    /**
     * Returns a read-only list, matching the parameter type of showDictionaries.
     */
    fun fetchDictionaries(code: String): Single<BaseBean<List<DictionaryBean>>> =
        NetAppProvider.requestService2.getDictionaryList(code)
            .compose(IoMainTransformerFactory.createTransformer())

    /**
     * Pay info comes from the getAppPayOrderUrl call, which is sent the caller's body unchanged.
     */
    fun fetchPayInfo(requestBody: RequestBody): Single<BaseBean<PayInfoBean>> =
        NetAppProvider.requestService2.getAppPayOrderUrl(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
}
