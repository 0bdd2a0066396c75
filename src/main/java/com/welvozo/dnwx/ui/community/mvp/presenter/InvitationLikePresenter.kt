/*
 * Presenter for a list of students who liked a post, built on AuthorDetailContract and
 * PostAuthorRepository. followAuthor sets or keeps pageIndex, requests that page and feeds the
 * result to showAuthor, setLoadMore, freshEmpty and setLoadComplete. pageIndex advances only when
 * a matching response succeeds. Passing page 1 restarts the list and passing null continues from
 * the stored index. requestAuthor and requestAuthorPosts send attention changes through the same
 * repository and do not touch paging.
 */
package com.welvozo.dnwx.ui.community.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.bean.AuthorBean
import com.welvozo.dnwx.ui.community.contract.AuthorDetailContract
import com.welvozo.dnwx.ui.community.api.PostAuthorRepository
import io.reactivex.functions.Consumer
import okhttp3.RequestBody

/**
 * Pages through the students who liked a post 20 at a time, using pageIndex to track the next page
 * to request.
 */
class InvitationLikePresenter : BasePresenter<AuthorDetailContract.View2>(),
    AuthorDetailContract.Presenter {
    /**
     * The repository is created on first access to model and then reused for every request.
     */
    private val modelDelegate = lazy { PostAuthorRepository() }
    private val model: PostAuthorRepository by modelDelegate
    /**
     * Public and mutable, so code outside this class can also move the next page to request; it
     * starts at 1.
     */
    var pageIndex = 1

    /**
     * page is the page to load; null means load the next page after the last successful one.
     */
    override fun followAuthor(post_id: String, page: Int?) {
        checkViewAttached()
        // Example: followAuthor(id, 1) sets pageIndex to 1, and a later followAuthor(id, null)
        // keeps whatever value the last success left, such as 2.
        pageIndex = page ?: pageIndex
        // Captured before subscribing so the callback can compare it with pageIndex, which later
        // calls may change.
        val requestedPage = pageIndex
        mRootView?.showLoading()
        val disposable =
            model.getPostLikeStudents(post_id, pageIndex, 20).subscribe(object : Consumer<BaseBean<AuthorBean>> {
                override fun accept(t: BaseBean<AuthorBean>?) {
                    val bean = t;
                    // A response for a page other than the one now expected belongs to an older request.
                    if (requestedPage != pageIndex) {
                        // A dropped response returns before dismissLoading, so the loading
                        // indicator is cleared only by the response to the newer request.
                        return
                    }
                    mRootView?.apply {
                        dismissLoading()
                        if (bean!!.code != 0) {
                            showError(bean.msg, bean.code)
                            return
                        }
                        // Page 1 replaces the whole content through showAuthor, while later pages
                        // are appended through setLoadMore.
                        if (pageIndex == 1) {
                            showAuthor(bean.data)
                            // freshEmpty runs after showAuthor, so an empty first page still gets
                            // showAuthor with the empty data.
                            if (bean.data.list.isNullOrEmpty()) {
                                freshEmpty()
                            }
                        } else {
                            // A null list on a later page is sent as an empty list rather than
                            // skipped.
                            setLoadMore(bean.data.list ?: arrayListOf())
                        }
                        // a page shorter than the requested 20 items is the last one
                        if ((bean.data.list?.size ?: 0) < 20) {
                            // Example: page 1 with 20 items keeps loading open and moves to page
                            // 2; page 2 with 7 items calls setLoadComplete; a null list counts as
                            // 0 and also completes.
                            setLoadComplete()
                        }
                        // The increment happens only on success, so after a server error or thrown
                        // failure a null-page call requests the same page again.
                        pageIndex++;
                    }
                }
            }, object : Consumer<Throwable> {
                // The failure path has no page check, so a failure from an older request still
                // dismisses loading and shows its error.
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
     * Sends requestBody through model.cancelStudentAttention. hideProgress runs only on code 0.
     */
    override fun requestAuthor(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // Despite the method name, this sends cancelStudentAttention, and it neither reads nor
        // changes pageIndex.
        val disposable = model.cancelStudentAttention(requestBody).subscribe(object : Consumer<BaseBean<Any>> {
            override fun accept(t: BaseBean<Any>?) {
                val bean = t;
                mRootView?.apply {
                    dismissLoading()
                    if (bean!!.code != 0) {
                        showError(bean.msg, bean.code)
                        return
                    }
                    // hideProgress is the view callback this presenter uses to report that
                    // cancelling succeeded.
                    hideProgress()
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
     * Sends requestBody through model.addStudentAttention. showProgress runs only on code 0.
     */
    override fun requestAuthorPosts(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // Adds attention through addStudentAttention; showProgress below is the view callback this
        // presenter uses to report that adding succeeded.
        val disposable = model.addStudentAttention(requestBody).subscribe(object : Consumer<BaseBean<Any>> {
            override fun accept(t: BaseBean<Any>?) {
                val bean = t;
                mRootView?.apply {
                    dismissLoading()
                    if (bean!!.code != 0) {
                        showError(bean.msg, bean.code)
                        return
                    }
                    showProgress()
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
