package com.welvozo.dnwx.feature.order.mvp.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.PayInfoBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

class PaymentRepository {
    /**
     * Returns a mutable list, matching the parameter type of showDictionaries.
     */
    fun fetchDictionaries(code: String): i0<BaseBean<MutableList<DictionaryBean>>> =
        NetAppProvider.requestService2.dictionaries(code)
            .a(IoMainTransformerFactory.createTransformer())

    fun fetchPayInfo(requestBody: RequestBody): i0<BaseBean<PayInfoBean>> =
        NetAppProvider.requestService2.payInfo(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
}
