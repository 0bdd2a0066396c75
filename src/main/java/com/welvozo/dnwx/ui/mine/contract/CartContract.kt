package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.CartBean
import okhttp3.RequestBody

interface CartContract {

    interface View2 : LoadingView {
        fun showCartList(carts: List<CartBean>)
        /**
         * A successful delete of the selected rows has its own callback, apart from showCartList.
         */
        fun showCartItemsDeleted()
        fun showError(msg: String, errorCode: Int)
        fun showMovedToFavorites()
    }

    interface Presenter : BasePresenter2<View2> {

        fun requestCartList()

        /**
         * Moving to favourites and deletion take a prebuilt RequestBody, so the caller encodes the payload.
         */
        fun requestMoveToFavorites(body: RequestBody)

        fun requestDeleteCartItems(body: RequestBody)
    }
}
