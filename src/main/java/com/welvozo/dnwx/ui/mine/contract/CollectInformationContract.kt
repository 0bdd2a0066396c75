/*
 * Declares the contract for the saved information list: a request with a nullable page and batch
 * removal by a list of ids. The view gets list states through showCollectInformation, setLoadMore,
 * setLoadComplete and freshEmpty, and a message through cancelCollectSuccess.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.CollectInformation

interface CollectInformationContract {

    interface View2 : LoadingView {
        fun showCollectInformation(informations: List<CollectInformation>)
        fun showError(msg: String, errorCode: Int)
        fun cancelCollectSuccess(msg: String)
        fun setLoadMore(bean: List<CollectInformation>)
        fun setLoadComplete()
        fun freshEmpty()
    }

    interface Presenter : BasePresenter2<View2> {

        fun requestCollectInformation(page: Int?)

        fun cancelCollectInformation(ids: ArrayList<String>)
    }
}
