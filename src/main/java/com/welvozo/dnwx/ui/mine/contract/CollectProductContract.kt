/*
 * Declares the contract for the saved product list: a request with a nullable page and batch
 * removal by a list of ids. The view gets list states through showCollectProducts, setLoadMore,
 * setLoadComplete and freshEmpty, and a message through cancelCollectSuccess.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.CollectProductList

interface CollectProductContract {

    interface View2 : LoadingView {
        fun showCollectProducts(products: List<CollectProductList>)
        fun showError(msg: String, errorCode: Int)
        fun cancelCollectSuccess(msg: String)
        fun setLoadMore(bean: List<CollectProductList>)
        fun setLoadComplete()
        fun freshEmpty()
    }

    interface Presenter : BasePresenter2<View2> {

        fun requestCollectProducts(page: Int?)

        fun cancelCollectProducts(ids: ArrayList<String>)
    }
}
