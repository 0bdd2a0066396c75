package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.NewsBean
import com.welvozo.dnwx.bean.NewsList

interface NewsContract {

    interface View : LoadingView {
        fun showNews(bean: NewsBean)
        fun freshEmpty()
        fun setLoadComplete()
        fun setLoadMore(bean: List<NewsList>)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View> {
        /**
         * All four requests take only a nullable Int id, so callers build no request body.
         */
        fun requestNews(id: Int?)
        fun requestMoreNews(id: Int?)
        fun requestBanner(id: Int?)
        fun requestNewsDetail(id: Int?)
    }
}
