package com.welvozo.dnwx.ui.information.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.InformationArticle
import com.welvozo.dnwx.bean.InformationTabBean

interface ArticleListContract {

    /**
     * Every request is keyed by channel. requestPage also takes a category id and a page number
     * that may be null. requestLike and requestNotice like and unlike one article.
     */
    interface Presenter : BasePresenter2<View2> {
        fun requestPage(page: Int?, categoryId: String, channel: String)
        fun requestArticles(channel: String)
        fun requestLike(articleId: String)
        fun requestNotice(articleId: String)
        fun requestTabs(channel: String)
    }

    interface View2 : LoadingView {
        fun setLoadComplete()
        fun setLoadMore(bean: List<InformationArticle>)
        fun freshEmpty()
        fun showMessage(msg: String)
        fun showNotice(msg: String)
        fun onRequestError(msg: String, errorCode: Int)
        fun showError(msg: String,errorCode:Int)
        fun showTabs(tabs: List<InformationTabBean>)
        fun showArticles(articles: List<InformationArticle>)
    }
}
