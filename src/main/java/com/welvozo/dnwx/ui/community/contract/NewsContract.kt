/*
 * Pairs a view and a presenter for news lists of four kinds: likes, comments, concerns and
 * collects. Each loader takes a nullable Int id. Results arrive as a NewsBean, and further pages
 * as NewsList items.
 */
package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.NewsBean
import com.welvozo.dnwx.bean.NewsList

interface NewsContract {

    interface View2 : LoadingView {
        fun showNews(bean: NewsBean)
        fun freshEmpty()
        fun setLoadComplete()
        fun setLoadMore(bean: List<NewsList>)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        /**
         * None of the four loaders takes a request body, unlike most contracts here.
         */
        fun loadLikeNews(id: Int?)
        fun loadCommentNews(id: Int?)
        fun loadConcernNews(id: Int?)
        fun loadCollectNews(id: Int?)
    }
}
