package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.CartBean
import okhttp3.RequestBody

interface CartContract {

    interface View2 : LoadingView {
        fun showCartList(carts: List<CartBean>)
        /**
         * An empty cart has its own callback, apart from showCartList.
         */
        fun showEmptyCart()
        fun showError(msg: String, errorCode: Int)
        fun showCartUpdated()
    }

    interface Presenter : BasePresenter2<View2> {

        fun requestCartList()

        /**
         * Deletion and submission take a prebuilt RequestBody, so the caller encodes the payload.
         */
        fun deleteCartItems(body: RequestBody)

        fun submitCart(body: RequestBody)
    }
}
