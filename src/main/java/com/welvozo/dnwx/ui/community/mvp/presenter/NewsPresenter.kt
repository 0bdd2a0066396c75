/*
 * Loads four paged message feeds (likes, comments on posts, followed users and collections) from
 * NewsRepository in pages of 20 and hands them to the attached view. The four loaders share one
 * flow and two counters: page, the next page to request, and generation, which tags each call so
 * only the newest call's successful response is applied. A first-page response replaces the shown
 * list through showNews, later pages append through setLoadMore, a short page calls
 * setLoadComplete, and each applied response advances page. Because page is shared, a call with a
 * null pageNum continues from wherever the last applied response of any feed left it.
 */
package com.welvozo.dnwx.ui.community.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.bean.NewsBean
import com.welvozo.dnwx.ui.community.contract.NewsContract
import com.welvozo.dnwx.ui.community.api.NewsRepository
import io.reactivex.functions.Consumer

class NewsPresenter : BasePresenter<NewsContract.View2>(), NewsContract.Presenter {

    /**
     * Next page to request; set from pageNum at each call and incremented only after an applied
     * successful response.
     */
    private var page = 1

    /** Identifies the latest request. Responses to earlier requests are ignored. */
    private var generation = 0

    private val model by lazy { NewsRepository() }
    override fun loadLikeNews(pageNum: Int?) {
        checkViewAttached()
        page = pageNum ?: page
        // Each call claims a new number. If loadLikeNews(1) takes 1 and loadCollectNews(1) then
        // takes 2, the like response finds 1 != 2 and returns before touching the view or page.
        val request = ++generation
        mRootView?.showLoading()
        val disposable = model.getLikeMsgs(page, 20).subscribe(object : Consumer<BaseBean<NewsBean>> {
            override fun accept(bean: BaseBean<NewsBean>) {
                // This check matters because page is read when the callback runs, not captured at
                // call time; without it a stale response would test and advance the newer call's
                // page. The loading indicator is left for the newer call to dismiss.
                if (request != generation) return
                mRootView?.apply {
                    dismissLoading()
                    if (bean.code != 0) showError(bean.msg, bean.code)
                    else {
                        if (page == 1) {
                            showNews(bean.data)
                            // On an empty first page showNews still runs first, then freshEmpty.
                            if (bean.data.list.isEmpty()) freshEmpty()
                        } else {
                            setLoadMore(bean.data.list)
                        }
                        // Fewer than 20 items marks the feed as finished; an empty first page
                        // gives 0 and so also calls setLoadComplete.
                        if (bean.data.list.size < 20) setLoadComplete()
                        page++
                    }
                }
            }

        }, object : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                // A failed request leaves page unchanged, so calling again with a null pageNum
                // retries the same page.
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.getApiExceptionMessage(e),ApiExceptionHandler.errorCode)
                }
            }
        })

        addSubscription(disposable)
    }

    override fun loadCommentNews(pageNum: Int?) {
        checkViewAttached()
        page = pageNum ?: page
        val request = ++generation
        mRootView?.showLoading()
        // Follows the same flow as loadLikeNews against the comment messages and moves the same
        // page counter.
        val disposable = model.getPostCommentMsgs(page, 20).subscribe(object : Consumer<BaseBean<NewsBean>> {
            override fun accept(bean: BaseBean<NewsBean>) {
                if (request != generation) return
                mRootView?.apply {
                    dismissLoading()
                    if (bean.code != 0) showError(bean.msg, bean.code)
                    else {
                        if (page == 1) {
                            showNews(bean.data)
                            if (bean.data.list.isEmpty()) freshEmpty()
                        } else {
                            setLoadMore(bean.data.list)
                        }
                        if (bean.data.list.size < 20) setLoadComplete()
                        page++
                    }
                }
            }

        }, object : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.getApiExceptionMessage(e), ApiExceptionHandler.errorCode)
                }
            }
        })

        addSubscription(disposable)
    }

    /**
     * Followed-user messages, same flow as the others. With the shared counter, if the like feed
     * has applied pages 1 and 2, page is 3 and loadConcernNews(null) asks getAttentionMsgs for
     * page 3.
     */
    override fun loadConcernNews(pageNum: Int?) {
        checkViewAttached()
        page = pageNum ?: page
        val request = ++generation
        mRootView?.showLoading()
        val disposable = model.getAttentionMsgs(page, 20).subscribe(object : Consumer<BaseBean<NewsBean>> {
            override fun accept(bean: BaseBean<NewsBean>) {
                if (request != generation) return
                mRootView?.apply {
                    dismissLoading()
                    if (bean.code != 0) showError(bean.msg, bean.code)
                    else {
                        if (page == 1) {
                            showNews(bean.data)
                            if (bean.data.list.isEmpty()) freshEmpty()
                        } else {
                            setLoadMore(bean.data.list)
                        }
                        if (bean.data.list.size < 20) setLoadComplete()
                        page++
                    }
                }
            }

        }, object : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.getApiExceptionMessage(e), ApiExceptionHandler.errorCode)
                }
            }
        })

        addSubscription(disposable)
    }

    /**
     * Collected messages, same flow and counters.
     */
    override fun loadCollectNews(pageNum: Int?) {
        checkViewAttached()
        page = pageNum ?: page
        val request = ++generation
        mRootView?.showLoading()
        val disposable = model.getCollectMsgs(page, 20).subscribe(object : Consumer<BaseBean<NewsBean>> {
            override fun accept(bean: BaseBean<NewsBean>) {
                if (request != generation) return
                mRootView?.apply {
                    dismissLoading()
                    if (bean.code != 0) showError(bean.msg, bean.code)
                    else {
                        if (page == 1) {
                            showNews(bean.data)
                            if (bean.data.list.isEmpty()) freshEmpty()
                        } else {
                            setLoadMore(bean.data.list)
                        }
                        if (bean.data.list.size < 20) setLoadComplete()
                        page++
                    }
                }
            }

        }, object : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.getApiExceptionMessage(e), ApiExceptionHandler.errorCode)
                }
            }
        })

        addSubscription(disposable)
    }

}
