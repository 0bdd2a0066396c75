/*
 * Pairs a view and a presenter for a fans list. Both fetch calls take prebuilt request bodies, and
 * their results come back as AuthorList lists through showFans or setLoadMore.
 */
package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.AuthorList
import okhttp3.RequestBody

interface AuthorFansContract {

    interface View2 : LoadingView {
        fun showProgress()
        fun hideProgress()
        fun freshEmpty()
        fun setLoadComplete()
        fun showFans(list: List<AuthorList>)
        fun setLoadMore(bean: List<AuthorList>)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestFans(body: RequestBody)
        fun requestMoreFans(body: RequestBody)
        /**
         * Unlike followAuthor in the other author contracts, both the id and the position are
         * nullable here.
         */
        fun unfollowAuthor(id: String?, position: Int?)
    }
}
