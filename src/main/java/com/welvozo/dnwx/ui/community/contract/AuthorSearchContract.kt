/*
 * Pairs a view and a presenter for author search. Results arrive as AuthorList lists through
 * showAuthors or setLoadMore.
 */
package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.AuthorList
import okhttp3.RequestBody

interface AuthorSearchContract {

    interface View2 : LoadingView {
        fun showAuthors(list: List<AuthorList>)
        fun showProgress()
        fun hideProgress()
        fun freshEmpty()
        fun setLoadComplete()
        fun setLoadMore(bean: List<AuthorList>)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestAuthors(body: RequestBody)
        /**
         * Takes a nullable keyword and page rather than a request body, unlike requestAuthors.
         */
        fun searchAuthors(keyword: String?, page: Int?)
    }
}
