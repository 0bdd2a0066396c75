/*
 * Forwards request bodies and ids to a lazily created CommentRepository, subscribes to the Rx
 * stream each call returns, and reports the outcome to the attached view. Every public method
 * follows the same path: it checks the view is attached, shows loading, subscribes, then dismisses
 * loading. It then calls a view callback when the response code is 0, or showError with the
 * response's msg and code otherwise. Thrown errors are turned into a message and code by
 * ApiExceptionHandler. The only shared mutable state is pageNum, which only likeComment reads and
 * advances, using a page size of 20.
 */
package com.welvozo.dnwx.ui.community.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.community.contract.InvitationCommentContract
import com.welvozo.dnwx.ui.community.api.CommentRepository
import io.reactivex.disposables.Disposable
import okhttp3.RequestBody

class InvitationCommentPresenter : BasePresenter<InvitationCommentContract.View2>(), InvitationCommentContract.Presenter {

    /**
     * Created on first access and then reused by every request in this presenter.
     */
    private val model: CommentRepository by lazy { CommentRepository() }
    // next page to request, 1-based
    private var pageNum = 1


    /**
     * Sends the body through model.submitComment, and a response with code 0 leads to
     * hideLoadingView.
     */
    override fun requestComments(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.apply {
            showLoading()
        }
        val disposable :Disposable = model.submitComment(requestBody)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        // Loading is dismissed before the code is checked, so the indicator is
                        // cleared whether the call succeeded or failed.
                        if (it.code == 0)  hideLoadingView() else showError(it.msg, it.code)
                    }
                }, {
                    mRootView?.apply {
                        dismissLoading()
                        // Kotlin evaluates arguments left to right, so handle(it) runs before
                        // errorCode() is read.
                        showError(ApiExceptionHandler.handle(it), ApiExceptionHandler.errorCode())
                    }
                })
        // The disposable is registered with addSubscription from BasePresenter instead of being
        // kept here.
        addSubscription(disposable)
    }

    /**
     * Sends the body through model.likeComment, and code 0 leads to showNoMore.
     */
    override fun requestReplies(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.apply {
            showLoading()
        }
        val disposable :Disposable = model.likeComment(requestBody)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code == 0)  showNoMore() else showError(it.msg, it.code)
                    }
                }, {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.handle(it), ApiExceptionHandler.errorCode())
                    }
                })
        addSubscription(disposable)
    }

    /**
     * Sends the body through model.reportComment, and code 0 leads to showLoadingView.
     */
    override fun requestMoreComments(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.apply {
            showLoading()
        }
        val disposable :Disposable = model.reportComment(requestBody)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code == 0)  showLoadingView() else showError(it.msg, it.code)
                    }
                }, {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.handle(it), ApiExceptionHandler.errorCode())
                    }
                })
        addSubscription(disposable)
    }

    /**
     * A non-null integer sets the page to request, for example 1 to refresh, while null continues
     * from the current pageNum.
     */
    override fun likeComment(post_id: String, integer: Int?) {
        checkViewAttached()
        pageNum = integer ?: pageNum
        mRootView?.apply {
            showLoading()
        }
        // Captures the page this request asks for, so the callback can compare it against pageNum.
        // For example, if page 3 is in flight and a refresh sets pageNum to 1, the page 3 response
        // is dropped.
        val page = pageNum
        val disposable :Disposable = model.loadComments(post_id,pageNum,20,2)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        // a response for a page that is no longer the next one is dropped
                        if (page != pageNum) return@apply
                        if (it.code == 0) {
                            // Page 1 replaces the shown data through showReply, and a null or
                            // empty list also triggers freshEmpty.
                            if (pageNum == 1){
                                showReply(it.data)
                                if (it.data.list.isNullOrEmpty()){
                                    freshEmpty()
                                }
                            }else{
                                // Later pages are appended, and a null list is passed as an empty
                                // list.
                                setLoadMore(it.data.list?: ArrayList())
                            }

                            // a page shorter than the page size is the last one
                            if ((it.data.list?.size?:0) < 20) {
                                setLoadComplete()
                            }
                            // The page advances only when code is 0, so after an error or a
                            // throwable the next call with null asks for the same page again.
                            pageNum++
                        } else {
                            showError(it.msg, it.code)
                        }
                    }
                }, {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.handle(it), ApiExceptionHandler.errorCode())
                    }
                })
        addSubscription(disposable)
    }

    /**
     * Sends the body through model.unlikeComment, and code 0 leads to hideRefresh.
     */
    override fun submitComment(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.apply {
            showLoading()
        }
        val disposable :Disposable = model.unlikeComment(requestBody)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code == 0)  hideRefresh() else showError(it.msg, it.code)
                    }
                }, {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.handle(it), ApiExceptionHandler.errorCode())
                    }
                })
        addSubscription(disposable)
    }

    /**
     * Calls model.loadCommentReplies with comment_id and fixed arguments 1 and 2, then passes the
     * response data to showComment. This call neither reads nor changes pageNum.
     */
    override fun deleteComment(comment_id: String) {
        checkViewAttached()
        mRootView?.apply {
            showLoading()
        }
        val disposable :Disposable = model.loadCommentReplies(comment_id,1,2)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code == 0) {
                            showComment(it.data)
                        } else {
                            showError(it.msg, it.code)
                        }
                    }
                }, {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.handle(it), ApiExceptionHandler.errorCode())
                    }
                })
        addSubscription(disposable)
    }
}
