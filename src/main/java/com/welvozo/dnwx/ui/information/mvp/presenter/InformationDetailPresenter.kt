/*
 * Loads an article's detail and collects or uncollects the article. Each request is added to the
 * base presenter's subscriptions, and results reach the view only while it is attached. A response
 * code other than 0 goes to showError with the server's message. A thrown error is turned into a
 * message and code by ApiExceptionHandler.
 */
package com.welvozo.dnwx.ui.information.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.information.contract.ArticleDetailContract
import com.welvozo.dnwx.ui.information.repository.ArticleDetailRepository

/**
 * @Describe:资讯详情Presenter
 */
class InformationDetailPresenter : BasePresenter<ArticleDetailContract.View2>(), ArticleDetailContract.Presenter {

    private val model by lazy { ArticleDetailRepository() }

    override fun loadDetail(article_id: String) {
        // Unlike collecting and uncollecting, loading a detail shows no loading indicator.
        checkViewAttached()
        addSubscription(model.fetchDetail(article_id).subscribe({ bean ->
            mRootView?.run {
                if (bean.code != 0) showError(bean.msg, bean.code) else showDetail(bean.data)
            }
        }, { e ->
            mRootView?.showError(ApiExceptionHandler.handleException(e), ApiExceptionHandler.errorCode)
        }))
    }

    override fun collectArticle(article_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // The request body is a one-entry map, article_id to the id, encoded by JsonUtils.
        addSubscription(model.collect(JsonUtils.encode(mapOf("article_id" to article_id))).subscribe({ bean ->
            mRootView?.run {
                // The indicator is dismissed on every outcome, whether success, server error or
                // thrown error, before the result is shown.
                dismissLoading()
                if (bean.code != 0) showError(bean.msg, bean.code) else collectSuccess(bean.msg)
            }
        }, { e ->
            mRootView?.run {
                dismissLoading()
                showError(ApiExceptionHandler.handleException(e), ApiExceptionHandler.errorCode)
            }
        }))
    }

    override fun requestCancelCollect(article_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // Mirrors collectArticle step for step and differs only in the endpoint and in calling
        // cancelCollectSuccess.
        addSubscription(model.cancelCollect(JsonUtils.encode(mapOf("article_id" to article_id))).subscribe({ bean ->
            mRootView?.run {
                dismissLoading()
                if (bean.code != 0) showError(bean.msg, bean.code) else cancelCollectSuccess(bean.msg)
            }
        }, { e ->
            mRootView?.run {
                dismissLoading()
                showError(ApiExceptionHandler.handleException(e), ApiExceptionHandler.errorCode)
            }
        }))
    }
}
