/*
 * Fetches paged lists into a view and sends follow and unfollow requests, reporting each outcome
 * to the attached view. requestHotTopics and requestTopicPage share one page counter and one
 * request counter, so calling either one supersedes a pending page reply from the other. A null
 * page continues from the stored page, which advances only when a current reply with code 0
 * arrives. Follow and unfollow replies hide loading and then call one view method or showError,
 * without touching paging state.
 */
package com.welvozo.dnwx.ui.community.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.community.contract.HotTopicListContract
import com.welvozo.dnwx.ui.community.api.HotTopicRepository2
import io.reactivex.functions.Consumer
import okhttp3.RequestBody

class TopicPresenter : BasePresenter<HotTopicListContract.View2>(), HotTopicListContract.Presenter {

    /**
     * Created on the first request, not at construction.
     */
    private val model: HotTopicRepository2 by lazy { HotTopicRepository2() }

    // Next page to request; advanced after each successful page load
    private var pageIndex = 1

    // Counts page requests so only the reply to the newest one updates the list.
    private var listRequest = 0

    /**
     * Pass 1 to reload from the start, or null to fetch the next page; keyword is forwarded
     * unchanged.
     */
    override fun requestHotTopics(keyword: String?, page: Int?) {
        checkViewAttached()
        this.pageIndex = page ?: this.pageIndex
        // Captured per call: if another page request starts before this reply arrives, listRequest
        // moves past it and this reply is dropped.
        val request = ++listRequest
        mRootView?.showLoading()
        val disposable = model.getAttentionThemes(keyword, pageIndex, 20).subscribe(Consumer {
            mRootView?.apply {
                dismissLoading()
                // A newer call would have raised listRequest, so a reply that passes this check
                // sees pageIndex still equal to the page it asked for.
                if (it.code == 0 && request == listRequest) {
                    if (pageIndex == 1) {
                        if (it.data.list.isNotEmpty()) {
                            showHotTopics(it.data.list)
                        } else {
                            freshEmpty()
                        }
                    } else {
                        setLoadMore(it.data.list)
                    }
                    // The page size 20 must match the request above. Example: 7 items on page 3
                    // end loading, but exactly 20 items on the last page do not, so the next
                    // request gets an empty page, passes it to setLoadMore and then ends loading.
                    if (it.data.list.size < 20) {
                        setLoadComplete()
                    }
                    pageIndex += 1
                } else if (it.code != 0) {
                    // Stale replies with a nonzero code still reach showError; only successful
                    // stale replies are dropped.
                    showError(it.msg, it.code)
                }
            }
        }, Consumer {
            // A thrown failure leaves pageIndex unchanged, so a retry with null asks for the same
            // page again.
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.getErrorMessage(it), ApiExceptionHandler.errorCode)
            }
        })
        addSubscription(disposable)
    }

    
    /**
     * Follow and unfollow touch neither counter, so they do not supersede an in-flight page reply.
     */
    override fun requestTopicFollow(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.addThemeAttention(requestBody).subscribe(Consumer { it ->
            mRootView?.apply {
                dismissLoading()
                if (it.code == 0) {
                    hideRefresh()
                } else {
                    showError(it.msg, it.code)
                }
            }
        }, Consumer {
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.getErrorMessage(it), ApiExceptionHandler.errorCode)
            }
        })
        addSubscription(disposable)
    }

    override fun requestCancelTopicFollow(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.cancelThemeAttention(requestBody).subscribe(Consumer {
            mRootView?.apply {
                dismissLoading()
                if (it.code == 0) {
                    showNoMore()
                } else {
                    showError(it.msg, it.code)
                }
            }
        }, Consumer {
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.getErrorMessage(it), ApiExceptionHandler.errorCode)
            }
        })
        addSubscription(disposable)
    }

    /**
     * Same flow as requestHotTopics, without a keyword and through getPostThemes.
     */
    override fun requestTopicPage(page: Int?) {
        checkViewAttached()
        pageIndex = page ?: pageIndex
        val request = ++listRequest
        mRootView?.showLoading()
        val disposable = model.getPostThemes(pageIndex, 20).subscribe(
            Consumer {
                mRootView?.apply {
                    dismissLoading()
                    if (it.code == 0 && request == listRequest) {
                        if (pageIndex == 1) {
                            if (it.data.list.isNotEmpty()) {
                                showHotTopics(it.data.list)
                            } else {
                                freshEmpty()
                            }
                        } else {
                            setLoadMore(it.data.list)
                        }
                        if (it.data.list.size < 20) {
                            setLoadComplete()
                        }
                        pageIndex += 1
                    } else if (it.code != 0) {
                        showError(it.msg, it.code)
                    }
                }
            }, Consumer {
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.getErrorMessage(it), ApiExceptionHandler.errorCode)
                }
            }
        )
        addSubscription(disposable)
    }
}
