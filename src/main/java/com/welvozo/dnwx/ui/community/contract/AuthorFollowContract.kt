/*
 * Pairs a view and a presenter for a list of followed authors. The presenter fetches the list and
 * its further pages from request bodies and can follow an author by id.
 */
package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.AuthorList
import okhttp3.RequestBody

interface AuthorFollowContract {

    interface View2 : LoadingView {
        fun showProgress()
        fun hideProgress()
        fun freshEmpty()
        fun setLoadComplete()
        /**
         * Both list callbacks in this view accept a null list, unlike AuthorFansContract, so
         * implementations must handle null as well as empty.
         */
        fun setLoadMore(bean: List<AuthorList>?)
        fun showError(msg: String, errorCode: Int)
        fun showAuthors(authors: List<AuthorList>?)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestAuthors(body: RequestBody)
        fun requestMoreAuthors(body: RequestBody)
        fun followAuthor(id: String, position: Int?)
    }
}
