/*
 * Requests a channel's tabs and pages of its article list, and sends like and notice actions for
 * single articles. Paging keeps page and generation between calls. requestPage sets or reuses page
 * and stamps the request with a new generation. On success it shows the first page or appends a
 * later one, then moves page on. requestArticles behaves exactly like requestTabs.
 */
package com.welvozo.dnwx.ui.information.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.information.contract.ArticleListContract
import com.welvozo.dnwx.ui.information.repository.InformationRepository

/**
 * @Describe:资讯列表Presenter
 */
class InformationPresenter : BasePresenter<ArticleListContract.View2>(), ArticleListContract.Presenter {

    private val model by lazy { InformationRepository() }

    /**
     * Next page to request. It starts at 1 and advances only after a successful response.
     */
    private var page = 1
    private val pageSize = 20
    /**
     * Counts requestPage calls. A successful response is used only if no newer page request has
     * started since.
     */
    private var generation = 0

    override fun requestArticles(channel: String) = requestTabs(channel)

    override fun requestTabs(channel: String) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.fetchTabs(channel).subscribe({ bean ->
            mRootView?.run {
                dismissLoading()
                when {
                    bean.code != 0 -> showError(bean.msg, bean.code)
                    // An empty tab list goes to freshEmpty instead of showTabs.
                    bean.data.isEmpty() -> freshEmpty()
                    else -> showTabs(bean.data)
                }
            }
        }, { e ->
            mRootView?.run {
                dismissLoading()
                showError(ApiExceptionHandler.handleException(e), ApiExceptionHandler.errorCode)
            }
        }))
    }

    override fun requestPage(page: Int?, categoryId: String, channel: String) {
        // A null page continues from the stored page; pass 1 to reload from the start.
        this.page = page ?: this.page
        checkViewAttached()
        mRootView?.showLoading()
        // Suppose calls for page 1 and then page 2 get generations 1 and 2. If the page 1 response
        // arrives last, it is dropped.
        val request = ++generation
        addSubscription(model.fetchList(this.page, pageSize, categoryId, channel).subscribe({ bean ->
            mRootView?.run {
                dismissLoading()
                // Loading is dismissed before this check, so an outdated response still clears the
                // indicator.
                if (request != generation) return@run
                if (bean.code != 0) {
                    showError(bean.msg, bean.code)
                } else {
                    // Page 1 replaces the list or shows the empty state. Later pages are appended
                    // through setLoadMore.
                    if (this@InformationPresenter.page == 1) {
                        if (bean.data.list.isEmpty()) freshEmpty() else showArticles(bean.data.list)
                    } else {
                        setLoadMore(bean.data.list)
                    }
                    // A short page means no more data: with pageSize 20, a page of 13 items marks
                    // the list complete. Exactly 20 leaves loading open, and the next page may
                    // come back empty.
                    if (bean.data.list.size < pageSize) setLoadComplete()
                    // page advances after every successful response, short pages included, so
                    // another requestPage(null, ...) asks for the following page.
                    this@InformationPresenter.page++
                }
            }
        }, { e ->
            mRootView?.run {
                dismissLoading()
                showError(ApiExceptionHandler.handleException(e), ApiExceptionHandler.errorCode)
            }
        }))
    }

    override fun requestLike(articleId: String) {
        checkViewAttached()
        // Like and notice each send the article id as one encoded article_id field. They report
        // failures through onRequestError rather than showError.
        addSubscription(model.postRecord(JsonUtils.encode(mapOf("article_id" to articleId))).subscribe({ bean ->
            mRootView?.run {
                dismissLoading()
                if (bean.code != 0) onRequestError(bean.msg, bean.code) else showMessage(bean.msg)
            }
        }, { e ->
            mRootView?.run {
                dismissLoading()
                onRequestError(ApiExceptionHandler.handleException(e), ApiExceptionHandler.errorCode)
            }
        }))
    }

    override fun requestNotice(articleId: String) {
        checkViewAttached()
        addSubscription(model.postAction(JsonUtils.encode(mapOf("article_id" to articleId))).subscribe({ bean ->
            mRootView?.run {
                dismissLoading()
                if (bean.code != 0) onRequestError(bean.msg, bean.code) else showNotice(bean.msg)
            }
        }, { e ->
            mRootView?.run {
                dismissLoading()
                onRequestError(ApiExceptionHandler.handleException(e), ApiExceptionHandler.errorCode)
            }
        }))
    }
}
