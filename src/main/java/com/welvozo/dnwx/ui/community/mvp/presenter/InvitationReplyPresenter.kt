/*
 * Drives a comment's reply screen by turning view actions (posting a reply, liking or unliking a
 * comment, deleting it, paging through replies) into CommentRepository2 requests and reporting the
 * outcome to the attached view. Every method follows one pattern: require an attached view, show
 * loading, subscribe, then in either callback dismiss loading and call either showError or that
 * method's own success callback. A response counts as success only when its code is 0, and any
 * other code sends bean.msg and bean.code to showError. Each disposable goes to addSubscription,
 * and the paging request is also kept in pageDisposable next to the page counter.
 */
package com.welvozo.dnwx.ui.community.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.bean.InvitationComment
import com.welvozo.dnwx.bean.InvitationCommentBean
import com.welvozo.dnwx.ui.community.contract.InvitationReplyContract
import com.welvozo.dnwx.ui.community.api.CommentRepository2
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import okhttp3.RequestBody

class InvitationReplyPresenter : BasePresenter<InvitationReplyContract.View2>(), InvitationReplyContract.Presenter {

    /**
     * Next page for requestReplyPage. It advances only after a successful response, so an error
     * response or a failed request leaves it unchanged, and calling again retries the same page.
     */
    var page = 1

    /**
     * Created on first use, so the repository is not built until the first request is made.
     */
    private val model by lazy { CommentRepository2() }

    /**
     * The requestReplyPage request still in flight, replaced by the next call to
     * requestReplyPage.
     */
    private var pageDisposable: Disposable? = null

    override fun requestSubmitReply(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.submitComment(requestBody).subscribe(object : Consumer<BaseBean<InvitationComment>> {
            override fun accept(bean: BaseBean<InvitationComment>) {
                mRootView?.apply {
                    dismissLoading()
                    if (bean.code != 0) showError(bean.msg, bean.code)
                    else showComment(bean.data)
                }
            }

        }, object : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                mRootView?.apply {
                    dismissLoading()
                    // Failures of the request itself become a message through ApiExceptionHandler,
                    // and the code passed with it is read from ApiExceptionHandler.errorCode after
                    // that message call.
                    showError(ApiExceptionHandler.getApiExceptionMessage(e), ApiExceptionHandler.errorCode)
                }
            }
        })

        addSubscription(disposable)

    }

    /**
     * Unlikes a comment; the response payload is ignored and only its code decides between
     * showError and showCommentLikeCancelled.
     */
    override fun requestCancelCommentLike(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.cancelPostCommentLike(requestBody).subscribe(object : Consumer<BaseBean<Any>> {
            override fun accept(bean: BaseBean<Any>) {
                mRootView?.apply {
                    dismissLoading()
                    if (bean.code != 0) showError(bean.msg, bean.code)
                    else showCommentLikeCancelled()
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
     * Same flow as requestCancelCommentLike, reporting success through showCommentLiked.
     */
    override fun requestCommentLike(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.addPostCommentLike(requestBody).subscribe(object : Consumer<BaseBean<Any>> {
            override fun accept(bean: BaseBean<Any>) {
                mRootView?.apply {
                    dismissLoading()
                    if (bean.code != 0) showError(bean.msg, bean.code)
                    else showCommentLiked()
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
     * Same flow again; a code of 0 leads to showCommentDeleted and the response data is never
     * read.
     */
    override fun requestDeleteComment(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.deleteComment(requestBody).subscribe(object : Consumer<BaseBean<Any>> {
            override fun accept(bean: BaseBean<Any>) {
                mRootView?.apply {
                    dismissLoading()
                    if (bean.code != 0) showError(bean.msg, bean.code)
                    else showCommentDeleted()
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

    override fun requestReplyPage(commentId: String, pageNum: Int?) {
        checkViewAttached()
        // A null pageNum continues from the stored page and a number resets it. After two
        // successful loads page is 3, so requestReplyPage(id, null) asks for page 3, while
        // requestReplyPage(id, 1) reloads from the first page.
        page = pageNum ?: page
        // Disposing the previous paging request stops its callbacks, so a slow earlier response
        // cannot run after this one and advance page a second time.
        pageDisposable?.dispose()
        mRootView?.showLoading()
        val disposable = model.fetchCommentPage(commentId, page, 20).subscribe(object : Consumer<BaseBean<InvitationCommentBean>> {
            override fun accept(bean: BaseBean<InvitationCommentBean>) {
                mRootView?.apply {
                    dismissLoading()
                    if (bean.code != 0) showError(bean.msg, bean.code)
                    else {
                        // First page shows the detail (or the empty state), later pages append
                        if (page == 1) if (bean.data.list.isNullOrEmpty()) freshEmpty()
                        else showCommentDetail(bean.data)
                        else setLoadMore(bean.data.list ?: arrayListOf())
                        // The page size is 20, so a shorter list means no more pages: 20 items
                        // leaves loading open, while 7 items or a null list (counted as 0) calls
                        // setLoadComplete. An empty first page therefore gets both freshEmpty and
                        // setLoadComplete.
                        if (bean.data.list?.size ?: 0 < 20) setLoadComplete()
                        // Advances even after an empty page; the page == 1 test above reads page
                        // before this increment.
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

        pageDisposable = disposable
        addSubscription(disposable)
    }

}
