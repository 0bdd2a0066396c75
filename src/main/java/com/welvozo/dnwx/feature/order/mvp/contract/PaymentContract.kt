/*
 * Defines the MVP pair for payment. The presenter posts a body to get pay info and loads
 * dictionary entries by code. The view shows the pay info, a pay result as a message and code, the
 * dictionary list, or an error message with its code.
 */
package com.welvozo.dnwx.feature.order.mvp.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.PayInfoBean
import okhttp3.RequestBody

interface PaymentContract {
    interface PaymentView : LoadingView {
        fun showPayInfo(info: PayInfoBean)
        fun showPayResult(message: String, code: Int)
        fun showDictionaries(dictionaries: List<DictionaryBean>)
        fun showError(msg: String, errorCode: Int)
    }

    interface PaymentPresenter : BasePresenter2<PaymentView> {
        fun requestPayInfo(body: RequestBody)
        fun loadDictionaries(code: String)
    }
}
