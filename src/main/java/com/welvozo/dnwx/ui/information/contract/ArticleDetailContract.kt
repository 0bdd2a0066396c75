/*
 * Defines the article detail contract: the presenter loads, collects or uncollects an article by
 * id, and the view receives the detail, success messages or an error code.
 */
package com.welvozo.dnwx.ui.information.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.InformationDetailBean

interface ArticleDetailContract {

    interface View2 : LoadingView {
        fun showError(msg: String,errorCode: Int)
        fun showDetail(detail: InformationDetailBean)
        fun collectSuccess(msg: String)
        fun cancelCollectSuccess(msg: String)
    }

    interface Presenter : BasePresenter2<View2> {
        fun loadDetail(article_id: String)
        fun collectArticle(article_id :String)
        fun requestCancelCollect( article_id :String)
    }
}
