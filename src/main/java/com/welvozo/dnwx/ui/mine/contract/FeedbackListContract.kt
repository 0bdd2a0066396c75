/*
 * Pairs a presenter that loads feedback pages by number with a view that gets the list, appended
 * pages, completion, an empty state, or an error with its code.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.MyFeedBackList

interface FeedbackListContract {
    interface View2 : LoadingView {
        fun showFeedbackList(data: List<MyFeedBackList>)
        fun setLoadMore(bean: List<MyFeedBackList>)
        fun setLoadComplete()
        fun freshEmpty()
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestFeedbackPage(page:Int?)
    }
}
