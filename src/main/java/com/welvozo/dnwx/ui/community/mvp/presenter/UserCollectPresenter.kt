/*
 * Drives a collected-posts screen: it pages the user's collected posts into a list and sends like,
 * follow, report, delete and uncollect requests, plus a fetch of report types. Only
 * requestCollectedPosts reads or writes pageIndex and listRequest, so no other request supersedes
 * a pending page reply. A null page continues from the stored page, which advances only after a
 * current successful reply. On success a single action calls one view method, and nothing here
 * reloads the list after a delete or uncollect.
 */
package com.welvozo.dnwx.ui.community.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.community.contract.InvitationCollectContract
import com.welvozo.dnwx.ui.community.api.InvitationListRepository
import io.reactivex.functions.Consumer
import okhttp3.RequestBody

/**
 * Each request shows loading, then on code 0 calls one view method and otherwise shows the server
 * msg and code; thrown failures go through ApiExceptionHandler. Only requestCollectedPosts pages.
 */
class UserCollectPresenter : BasePresenter<InvitationCollectContract.View2>(), InvitationCollectContract.Presenter {

    /**
     * Built lazily on the first request.
     */
    private val model: InvitationListRepository by lazy { InvitationListRepository() }

    // Next page to request; advanced after each successful page load
    private var pageIndex = 1

    // Counts requestCollectedPosts calls so only the reply to the newest one updates the list.
    private var listRequest = 0

    /**
     * On code 0 only showProgress is called; the list and page counters stay as they are.
     */
    override fun requestFollow(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.addStudentAttention(requestBody).subscribe(Consumer { it ->
            mRootView?.apply {
                dismissLoading()
                if (it.code == 0) {
                    showProgress()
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

    override fun requestCancelLike(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // As with requestLike, the reply's data is unused; only its code and msg are read.
        val disposable = model.cancelPostLike(requestBody).subscribe(Consumer {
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

    /**
     * Page 1 restarts the list; null fetches the page after the last one loaded.
     */
    override fun requestCollectedPosts(page: Int?) {
        checkViewAttached()
        pageIndex = page ?: pageIndex
        // This per-call ticket is compared in the reply, and a later call to this method makes
        // this reply stale.
        val request = ++listRequest
        mRootView?.showLoading()
        val disposable = model.getCollectPosts(pageIndex, 20).subscribe(
            Consumer {
                mRootView?.apply {
                    dismissLoading()
                    // A newer call would have raised listRequest, so a reply that passes here
                    // reads pageIndex as the page it requested.
                    if (it.code == 0 && request == listRequest) {
                        // On the first page, a non-empty list replaces the content and an empty
                        // one goes to freshEmpty; later pages, even empty ones, go to setLoadMore.
                        if (pageIndex == 1) {
                            if (it.data.list.isNotEmpty()) {
                                showInvitations(it.data.list)
                            } else {
                                freshEmpty()
                            }
                        } else {
                            setLoadMore(it.data.list)
                        }
                        // The 20 mirrors the requested size. Example: 12 items on page 2 call
                        // setLoadComplete and pageIndex becomes 3, while a full 20 leaves loading
                        // open.
                        if (it.data.list.size < 20) {
                            setLoadComplete()
                        }
                        // This is the only place pageIndex advances, so a failed or stale reply
                        // leaves the next request on the same page.
                        pageIndex += 1
                    } else if (it.code != 0) {
                        // A stale reply with a nonzero code still shows its error.
                        showError(it.msg, it.code)
                    }
                }
            }, Consumer {
                // Thrown failures skip the stale check, so an old request's failure is shown even
                // after a newer one has started.
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.getErrorMessage(it), ApiExceptionHandler.errorCode)
                }
            }
        )
        addSubscription(disposable)
    }

    override fun requestReport(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // The report body is sent as given; on code 0 only stopRefreshing is called.
        val disposable = model.addPostReport(requestBody).subscribe(Consumer { it ->
            mRootView?.apply {
                dismissLoading()
                if (it.code == 0) {
                    stopRefreshing()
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
     * Deleting leaves pageIndex as it was; on code 0 only showLoadMoreFailed is called.
     */
    override fun requestDeletePost(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.deletePost(requestBody).subscribe(Consumer {
            mRootView?.apply {
                dismissLoading()
                if (it.code == 0) {
                    showLoadMoreFailed()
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
     * Takes the post id directly instead of a request body.
     */
    override fun requestCancelCollect(post_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.deletePostCollect(post_id).subscribe(Consumer {
            mRootView?.apply {
                dismissLoading()
                if (it.code == 0) {
                    showLoadMoreEnd()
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

    override fun requestCancelFollow(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.cancelStudentAttention(requestBody).subscribe(Consumer {
            mRootView?.apply {
                dismissLoading()
                if (it.code == 0) {
                    hideProgress()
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

    override fun requestReportTypes() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.fetchDictionaryList().subscribe(Consumer { it ->
            mRootView?.apply {
                dismissLoading()
                if (it.code == 0) {
                    // The whole data payload goes to showDictionaries, with no check for
                    // emptiness.
                    showDictionaries(it.data)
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

    override fun requestLike(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.addPostLike(requestBody).subscribe(Consumer {
            mRootView?.apply {
                dismissLoading()

                // On code 0 only showRetry is called, and nothing from the reply is passed on.
                if (it.code == 0) {
                    showRetry()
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
}
