/*
 * Connects a community post screen to InvitationRepository. Each method calls checkViewAttached,
 * shows loading and subscribes to one repository call. On either outcome it dismisses loading,
 * then reports back through mRootView: a nonzero code or a thrown error goes to showError, and
 * code 0 goes to one view callback chosen per method. The six paged list methods share the page
 * counter, so starting one list resets or moves the position the others continue from. Every
 * callback reaches the view through a safe call on mRootView, so when mRootView is null the
 * callback does nothing.
 */
package com.welvozo.dnwx.ui.community.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler as ExceptionHandle
import com.welvozo.dnwx.ui.community.contract.InvitationSearchContract
import com.welvozo.dnwx.ui.community.api.InvitationRepository

import okhttp3.RequestBody

/**
 * Implements InvitationSearchContract.Presenter for the View2 view type. The view is reached only
 * through the nullable mRootView inherited from BasePresenter, never through a stored reference of
 * its own.
 */
class HotContentPresenter : BasePresenter<InvitationSearchContract.View2>(), InvitationSearchContract.Presenter {
    /**
     * Built on first use by whichever request method runs first. Kotlin's lazy delegate then
     * returns that same repository instance for every later call.
     */
    private val model: InvitationRepository by lazy { InvitationRepository() }
    // Next page to request; shared by all paged list requests
    private var page = 1

    /**
     * Sends post_id unchanged to addPostCollect. On code 0 the view's only signal is
     * hideEmptyView; page and the shown list are not touched here.
     */
    override fun requestCollect(post_id: String) {
        checkViewAttached()
        // Each showLoading is matched by one dismissLoading, in the success or the error callback,
        // whichever the subscription delivers, as long as mRootView is still set then.
        mRootView?.showLoading()
        val disposable = model.addPostCollect(post_id)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        // Code 0 is the only value treated as success. Any other code, negative
                        // included, passes the server's msg and code straight to showError.
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            hideEmptyView()
                        }
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        // Kotlin evaluates arguments left to right, so handleException has already
                        // run on this throwable by the time errorCode is read. Swapping the two
                        // arguments would reverse that order.
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        // The disposable goes to addSubscription right after subscribe. Nothing in this class
        // disposes it, so its lifetime is whatever BasePresenter gives it.
        addSubscription(disposable)
    }

    /**
     * Passes the caller-built RequestBody through untouched. A successful cancel reaches the view
     * only as hideRefresh.
     */
    override fun requestCancelLike(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.cancelPostLike(requestBody)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            hideRefresh()
                        }
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    override fun requestLike(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // Same flow as requestCancelLike, against addPostLike. A success calls showRetry on the
        // view.
        val disposable = model.addPostLike(requestBody)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            showRetry()
                        }
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    override fun requestReport(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // Sends the report body to addPostReport. stopRefreshing is the only success callback.
        val disposable = model.addPostReport(requestBody)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            stopRefreshing()
                        }
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    /**
     * Searches by keyword, 20 results a page; a null keyword is passed on as is. A non-null
     * startPage moves the shared page there. A null startPage continues from wherever the last
     * used list response of any kind left page.
     */
    override fun requestUserList(keyword: String?, startPage: Int?) {
        checkViewAttached()
        // Example: after a full page-1 load page is 2. requestUserList(k, null) then asks for page
        // 2, while requestUserList(k, 1) restarts at 1.
        page = startPage ?: page
        mRootView?.showLoading()
        // Captured before subscribing so the callback can compare it with page when the answer
        // arrives. Any list method may have moved page in the meantime.
        val requestedPage = page
        val disposable = model.loadSearchInvitations(keyword, requestedPage, 20)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            // A failed code leaves page unchanged, so the next call with a null
                            // startPage requests the same page again.
                            showError(it.msg, it.code)
                        } else if (requestedPage == page) {
                            // A response is used only if page still equals the page it requested;
                            // otherwise it is ignored. Page 1 replaces the list and
                            // later pages append to it. An empty first page shows the empty state
                            // and, since 0 < 20, also reaches setLoadComplete.
                            if (page == 1) {
                                // Here page equals requestedPage, so the page-1 test uses the page
                                // actually requested. Any other value, including a startPage of 0
                                // or below, takes the append path.
                                if (!it.data.list.isEmpty()) {
                                    showInvitations(it.data.list)
                                } else {
                                    freshEmpty()
                                }
                            } else {
                                setLoadMore(it.data.list)
                            }
                            // Example: 20 items on page 1 show the list, skip setLoadComplete and
                            // move page to 2. Then 7 items on page 2 are appended; since 7 < 20,
                            // setLoadComplete is called and page becomes 3.
                            if (it.data.list.size < 20) {
                                setLoadComplete()
                            }
                            // The only place page is incremented, and only after a response was
                            // used. If two null-startPage calls both request page 2, the first
                            // answer moves page to 3 and the second is then dropped.
                            page++
                        }
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        // A thrown error also leaves page where it was, so a retry with a null
                        // startPage repeats the failed page.
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    /**
     * Follows the same paging rules as requestUserList, against a different model list.
     */
    override fun requestHotList(plate_id: String, startPage: Int?) {
        checkViewAttached()
        // Shares page with every other list method. Switching to this list without a startPage
        // continues at the page another list left behind.
        page = startPage ?: page
        mRootView?.showLoading()
        val requestedPage = page
        // Passes page rather than requestedPage. The two are equal here because nothing runs
        // between the capture and this call.
        val disposable = model.loadThemeInvitations(plate_id, page, 20)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else if (requestedPage == page) {
                            if (page == 1) {
                                if (!it.data.list.isEmpty()) {
                                    showInvitations(it.data.list)
                                } else {
                                    freshEmpty()
                                }
                            } else {
                                setLoadMore(it.data.list)
                            }
                            if (it.data.list.size < 20) {
                                setLoadComplete()
                            }
                            page++
                        }
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    /**
     * Follows the same paging rules as requestUserList, against a different model list.
     */
    override fun requestTopicHotList(theme_id: String, startPage: Int?) {
        checkViewAttached()
        // Example: page 3 was left by requestHotList. requestTopicHotList(id, null) then asks
        // loadThemeFeed for page 3 of this theme.
        page = startPage ?: page
        mRootView?.showLoading()
        val requestedPage = page
        // theme_id goes to loadThemeFeed unchanged, with the same fixed size of 20 that the size <
        // 20 test below compares against.
        val disposable = model.loadThemeFeed(theme_id, page, 20)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else if (requestedPage == page) {
                            if (page == 1) {
                                if (!it.data.list.isEmpty()) {
                                    showInvitations(it.data.list)
                                } else {
                                    freshEmpty()
                                }
                            } else {
                                setLoadMore(it.data.list)
                            }
                            if (it.data.list.size < 20) {
                                setLoadComplete()
                            }
                            page++
                        }
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    /**
     * Follows the same paging rules as requestUserList, against a different model list.
     */
    override fun requestNewList(plate_id: String, startPage: Int?) {
        checkViewAttached()
        page = startPage ?: page
        mRootView?.showLoading()
        val requestedPage = page
        // Takes a plate_id like requestHotList but calls loadPlateInvitations. Both lists still
        // share one page value.
        val disposable = model.loadPlateInvitations(plate_id, page, 20)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else if (requestedPage == page) {
                            if (page == 1) {
                                if (!it.data.list.isEmpty()) {
                                    showInvitations(it.data.list)
                                } else {
                                    freshEmpty()
                                }
                            } else {
                                setLoadMore(it.data.list)
                            }
                            if (it.data.list.size < 20) {
                                setLoadComplete()
                            }
                            page++
                        }
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    /**
     * Follows the same paging rules as requestUserList, against a different model list.
     */
    override fun requestTopicNewList(theme_id: String, startPage: Int?) {
        checkViewAttached()
        page = startPage ?: page
        mRootView?.showLoading()
        val requestedPage = page
        // theme_id goes to loadThemeTopics. Pages are numbered and counted exactly as in
        // requestTopicHotList.
        val disposable = model.loadThemeTopics(theme_id, page, 20)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else if (requestedPage == page) {
                            if (page == 1) {
                                if (!it.data.list.isEmpty()) {
                                    showInvitations(it.data.list)
                                } else {
                                    freshEmpty()
                                }
                            } else {
                                setLoadMore(it.data.list)
                            }
                            if (it.data.list.size < 20) {
                                setLoadComplete()
                            }
                            page++
                        }
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    override fun requestCancelCollect(post_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // Removes the collect for post_id through deletePostCollect. On success the view receives
        // showLoadMoreEnd; page is not changed.
        val disposable = model.deletePostCollect(post_id)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            showLoadMoreEnd()
                        }
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    override fun requestCancelFollow(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // Cancels attention with the caller's RequestBody. Success calls hideProgress, opposite to
        // the showProgress that requestAddFollow sends.
        val disposable = model.cancelStudentAttention(requestBody)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            hideProgress()
                        }
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    override fun requestAddFollow(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // Adds attention through addStudentAttention. The view learns of success only through
        // showProgress.
        val disposable = model.addStudentAttention(requestBody)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            showProgress()
                        }
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    /**
     * Takes no paging input and neither reads nor changes page. It fetches dictionaries and hands
     * it.data unchanged to showDictionaries.
     */
    override fun loadMore() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.loadDictionaries()
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            showDictionaries(it.data)
                        }
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    override fun requestDeletePost(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // Deletes via deletePost with the caller's body. Success calls showLoadMoreFailed; the
        // shown list is not reloaded and page stays as it was.
        val disposable = model.deletePost(requestBody)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            showLoadMoreFailed()
                        }
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    /**
     * Follows the same paging rules as requestUserList. sortType is passed to the model as given
     * and plays no part in the page counting.
     */
    override fun requestSectionList(plate_id: String, sortType: Int, startPage: Int?) {
        checkViewAttached()
        // Example: a new-list load left page at 4 with a request still pending.
        // requestSectionList(id, s, 1) resets page to 1, so that pending page-4 response is
        // dropped.
        page = startPage ?: page
        mRootView?.showLoading()
        val requestedPage = page
        // sortType is passed through with page and the fixed size of 20. Changing sort without a
        // startPage of 1 continues at the current page.
        val disposable = model.loadPlateInvitationsPaged(plate_id, sortType, page, 20)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else if (requestedPage == page) {
                            if (page == 1) {
                                if (!it.data.list.isEmpty()) {
                                    showInvitations(it.data.list)
                                } else {
                                    freshEmpty()
                                }
                            } else {
                                setLoadMore(it.data.list)
                            }
                            if (it.data.list.size < 20) {
                                // Also reached by an empty page after page 1. In that case
                                // setLoadMore gets an empty list, then setLoadComplete is called.
                                setLoadComplete()
                            }
                            page++
                        }
                    }
                }, {
                    // As in the other list methods, a thrown error skips the page check entirely
                    // and only reports through showError.
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

}
