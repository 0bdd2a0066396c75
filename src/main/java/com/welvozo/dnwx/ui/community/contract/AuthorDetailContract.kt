/*
 * Pairs a view and a presenter for an author's screen. The presenter loads the author and the
 * author's posts from prebuilt request bodies. The view receives an AuthorBean, further AuthorList
 * pages, progress changes and errors.
 */
package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.AuthorBean
import com.welvozo.dnwx.bean.AuthorList
import okhttp3.RequestBody

interface AuthorDetailContract {

    interface View2 : LoadingView {
        fun showProgress()
        fun showAuthor(bean: AuthorBean)
        fun hideProgress()
        fun freshEmpty()
        fun setLoadComplete()
        fun setLoadMore(bean: List<AuthorList>)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestAuthor(body: RequestBody)
        fun requestAuthorPosts(body: RequestBody)
        /**
         * The position is nullable, so a follow can be requested without a list row attached to
         * it.
         */
        fun followAuthor(id: String, position: Int?)
    }
}
