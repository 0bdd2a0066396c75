/*
 * Presenter for a post-detail screen that turns view requests into InvitationRepository2 calls and
 * reports each outcome back to the attached view. Every request method follows one path:
 * checkViewAttached, showLoading, subscribe to one repository stream, and register the Disposable
 * with addSubscription. The success consumer always calls dismissLoading first. It then either
 * passes the server's msg and code to showError, or calls one view callback specific to that
 * request. Thrown failures are turned into a message and code by ApiExceptionHandler.instance. The
 * only state shared between methods is the lazily created repository.
 */
package com.welvozo.dnwx.ui.community.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.InvitationComment
import com.welvozo.dnwx.bean.InvitationList
import com.welvozo.dnwx.ui.community.contract.InvitationDetailContract
import com.welvozo.dnwx.ui.community.api.InvitationRepository2
import io.reactivex.functions.Consumer
import okhttp3.RequestBody

class InvitationDetailPresenter : BasePresenter<InvitationDetailContract.View2>(),
    InvitationDetailContract.Presenter {

    /**
     * The repository is built the first time model is read, not when the presenter is constructed;
     * the default Kotlin lazy also makes that first creation synchronized.
     */
    private val modelDelegate = lazy { InvitationRepository2() }
    /**
     * Every read of model goes through modelDelegate, so all requests from this presenter share
     * one InvitationRepository2 instance.
     */
    private val model: InvitationRepository2 by modelDelegate


    /**
     * Loads the dictionary list used as report types and hands bean.data to showDictionaries;
     * requestReport does not read it.
     */
    override fun requestReportTypes() {
        checkViewAttached()
        mRootView?.showLoading()
        // The first Consumer receives each emitted BaseBean and the second receives a thrown
        // failure. No scheduler is set here, so the callbacks run on whatever thread the
        // repository's stream delivers on.
        val disposable = model.fetchDictionaries().subscribe(object : Consumer<BaseBean<List<DictionaryBean>>> {
            override fun accept(t: BaseBean<List<DictionaryBean>>?) {
                val bean = t;
                // If mRootView is null when the response arrives, the safe call skips the whole
                // block, so neither dismissLoading nor any view callback runs.
                mRootView?.apply {
                    // Dismissing before the code check clears the loading indicator on both the
                    // success path and the server-error path.
                    dismissLoading()
                    // Only code 0 counts as success; any other value, positive or negative, goes
                    // to showError together with the server's msg.
                    if (bean!!.code != 0) {
                        showError(bean.msg, bean.code)
                        // Because apply is inline, this return leaves accept itself, so the
                        // success callback below is skipped.
                        return
                    }
                    showDictionaries(bean.data)
                }
            }
        }, object : Consumer<Throwable> {
            override fun accept(p1: Throwable) {
                mRootView?.apply {
                    dismissLoading()
                    // Arguments are evaluated left to right, so handleException(p1) runs before
                    // errorCode is read from the same instance.
                    showError(ApiExceptionHandler.instance.handleException(p1), ApiExceptionHandler.instance.errorCode)
                }
            }
        })
        // The Disposable is passed to BasePresenter's addSubscription; this class keeps no other
        // reference to it.
        addSubscription(disposable)
    }

    /**
     * Sends requestBody through model.cancelStudentAttention. showFollowCancelled runs only when
     * the response code is 0.
     */
    override fun requestCancelFollow(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // The response body is typed Any, and only its code and msg are read.
        val disposable = model.cancelStudentAttention(requestBody).subscribe(object : Consumer<BaseBean<Any>> {
            override fun accept(t: BaseBean<Any>?) {
                val bean = t;
                mRootView?.apply {
                    dismissLoading()
                    if (bean!!.code != 0) {
                        showError(bean.msg, bean.code)
                        return
                    }
                    showFollowCancelled()
                }
            }
        }, object : Consumer<Throwable> {
            override fun accept(p1: Throwable) {
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.instance.handleException(p1), ApiExceptionHandler.instance.errorCode)
                }
            }
        })
        addSubscription(disposable)
    }

    /**
     * Sends post_id to model.deletePostCollect. showCollectCancelled runs only on code 0.
     */
    override fun requestCancelCollect(post_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // Collect and uncollect take the post id as a plain String, while like, follow, report and
        // delete take a prepared RequestBody.
        val disposable = model.deletePostCollect(post_id).subscribe(object : Consumer<BaseBean<Any>> {
            override fun accept(t: BaseBean<Any>?) {
                val bean = t;
                mRootView?.apply {
                    dismissLoading()
                    if (bean!!.code != 0) {
                        showError(bean.msg, bean.code)
                        return
                    }
                    showCollectCancelled()
                }
            }
        }, object : Consumer<Throwable> {
            override fun accept(p1: Throwable) {
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.instance.handleException(p1), ApiExceptionHandler.instance.errorCode)
                }
            }
        })
        addSubscription(disposable)
    }

    /**
     * Sends requestBody through model.addPostLike. showLiked runs only on code 0.
     */
    override fun requestLike(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // Nothing in this presenter records whether the post is already liked, so the view chooses
        // between requestLike and requestCancelLike.
        val disposable = model.addPostLike(requestBody).subscribe(object : Consumer<BaseBean<Any>> {
            override fun accept(t: BaseBean<Any>?) {
                val bean = t;
                mRootView?.apply {
                    dismissLoading()
                    if (bean!!.code != 0) {
                        showError(bean.msg, bean.code)
                        return
                    }
                    showLiked()
                }
            }
        }, object : Consumer<Throwable> {
            override fun accept(p1: Throwable) {
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.instance.handleException(p1), ApiExceptionHandler.instance.errorCode)
                }
            }
        })
        addSubscription(disposable)
    }

    /**
     * Sends requestBody through model.cancelPostLike. showLikeCancelled runs only on code 0.
     */
    override fun requestCancelLike(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // A non-zero code leaves the view without showLikeCancelled, so any like state the view
        // shows is unchanged unless it updates it elsewhere.
        val disposable = model.cancelPostLike(requestBody).subscribe(object : Consumer<BaseBean<Any>> {
            override fun accept(t: BaseBean<Any>?) {
                val bean = t;
                mRootView?.apply {
                    dismissLoading()
                    if (bean!!.code != 0) {
                        showError(bean.msg, bean.code)
                        return
                    }
                    showLikeCancelled()
                }
            }
        }, object : Consumer<Throwable> {
            override fun accept(p1: Throwable) {
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.instance.handleException(p1), ApiExceptionHandler.instance.errorCode)
                }
            }
        })
        addSubscription(disposable)
    }

    /**
     * Sends requestBody through model.addStudentAttention. showFollowed runs only on code 0.
     */
    override fun requestFollow(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // Follow and requestCancelFollow use separate repository calls, addStudentAttention and
        // cancelStudentAttention, with the same response handling.
        val disposable = model.addStudentAttention(requestBody).subscribe(object : Consumer<BaseBean<Any>> {
            override fun accept(t: BaseBean<Any>?) {
                val bean = t;
                mRootView?.apply {
                    dismissLoading()
                    if (bean!!.code != 0) {
                        showError(bean.msg, bean.code)
                        return
                    }
                    showFollowed()
                }
            }
        }, object : Consumer<Throwable> {
            override fun accept(p1: Throwable) {
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.instance.handleException(p1), ApiExceptionHandler.instance.errorCode)
                }
            }
        })
        addSubscription(disposable)
    }

    /**
     * Sends requestBody through model.addPostReport. showReported runs only on code 0.
     */
    override fun requestReport(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // The RequestBody is sent as given; nothing here checks its contents.
        val disposable = model.addPostReport(requestBody).subscribe(object : Consumer<BaseBean<Any>> {
            override fun accept(t: BaseBean<Any>?) {
                val bean = t;
                mRootView?.apply {
                    dismissLoading()
                    if (bean!!.code != 0) {
                        showError(bean.msg, bean.code)
                        return
                    }
                    showReported()
                }
            }
        }, object : Consumer<Throwable> {
            override fun accept(p1: Throwable) {
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.instance.handleException(p1), ApiExceptionHandler.instance.errorCode)
                }
            }
        })
        addSubscription(disposable)
    }

    /**
     * Fetches one post by post_id and, on code 0, hands the InvitationList in bean.data to
     * showDetail.
     */
    override fun requestInvitationDetail(post_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // This is the only call in this class, apart from the dictionary fetch, whose data payload
        // reaches the view.
        val disposable = model.fetchInvitationDetail(post_id).subscribe(object : Consumer<BaseBean<InvitationList>> {
            override fun accept(t: BaseBean<InvitationList>?) {
                val bean = t;
                mRootView?.apply {
                    dismissLoading()
                    if (bean!!.code != 0) {
                        showError(bean.msg, bean.code)
                        return
                    }
                    // bean.data is passed as received; it is not checked for null here.
                    showDetail(bean.data)
                }
            }
        }, object : Consumer<Throwable> {
            override fun accept(p1: Throwable) {
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.instance.handleException(p1), ApiExceptionHandler.instance.errorCode)
                }
            }
        })
        addSubscription(disposable)
    }

    /**
     * Sends requestBody through model.deletePost. showPostDeleted runs only on code 0.
     */
    override fun requestDeletePost(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // After showPostDeleted the presenter keeps no state about the deleted post, so any
        // follow-up such as closing the screen is up to the view.
        val disposable = model.deletePost(requestBody).subscribe(object : Consumer<BaseBean<Any>> {
            override fun accept(t: BaseBean<Any>?) {
                val bean = t;
                mRootView?.apply {
                    dismissLoading()
                    if (bean!!.code != 0) {
                        showError(bean.msg, bean.code)
                        return
                    }
                    showPostDeleted()
                }
            }
        }, object : Consumer<Throwable> {
            override fun accept(p1: Throwable) {
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.instance.handleException(p1), ApiExceptionHandler.instance.errorCode)
                }
            }
        })
        addSubscription(disposable)
    }

    /**
     * Submits the comment in requestBody. On code 0 only showCommentSubmitted is called, and the
     * returned data is not passed to the view.
     */
    override fun requestSubmitComment(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable =
            model.submitComment(requestBody).subscribe(object : Consumer<BaseBean<InvitationComment>> {
                override fun accept(t: BaseBean<InvitationComment>?) {
                    val bean = t;
                    mRootView?.apply {
                        dismissLoading()
                        if (bean!!.code != 0) {
                            showError(bean.msg, bean.code)
                            return
                        }
                        showCommentSubmitted()
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(p1: Throwable) {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.instance.handleException(p1), ApiExceptionHandler.instance.errorCode)
                    }
                }
            })
        addSubscription(disposable)
    }

    /**
     * showCollected runs only after the server answers with code 0. On an error or a thrown
     * failure, the view only gets loading dismissed and the error.
     */
    override fun requestCollect(post_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // Loading is shown for the collect request just as for every other request, so the view
        // sees showLoading and dismissLoading around it.
        val disposable = model.addPostCollect(post_id).subscribe(object : Consumer<BaseBean<Any>> {
            override fun accept(t: BaseBean<Any>?) {
                val bean = t;
                mRootView?.apply {
                    dismissLoading()
                    if (bean!!.code != 0) {
                        showError(bean.msg, bean.code)
                        return
                    }
                    showCollected()
                }
            }
        }, object : Consumer<Throwable> {
            override fun accept(p1: Throwable) {
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.instance.handleException(p1), ApiExceptionHandler.instance.errorCode)
                }
            }
        })
        addSubscription(disposable)
    }
}
