/*
 * Drives a paged list of authors for a theme plus two request-body calls on ThemeAuthorRepository,
 * and reports each outcome to the attached AuthorFollowContract.View2. Every method checks that
 * the view is attached, shows loading, subscribes to one repository call and registers the
 * subscription with addSubscription. Each reply dismisses loading first. A nonzero bean.code goes
 * to showError with the server message, and a thrown error goes through ApiExceptionHandler.
 * followAuthor keeps pageNumber between calls so paging resumes where it stopped, and listRequest
 * drops list replies from calls that a newer one has replaced.
 */
package com.welvozo.dnwx.ui.community.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.bean.AuthorBean
import com.welvozo.dnwx.ui.community.contract.AuthorFollowContract
import com.welvozo.dnwx.ui.community.api.ThemeAuthorRepository
import okhttp3.RequestBody

class ConcernUserPresenter : BasePresenter<AuthorFollowContract.View2>(), AuthorFollowContract.Presenter {
    /**
     * Built on first use, then shared by all three requests.
     */
    private val model: ThemeAuthorRepository by lazy { ThemeAuthorRepository() }
    /**
     * The page the next followAuthor call loads when it is given no page. It starts at 1 and moves
     * forward by one only after an accepted successful reply.
     */
    private var pageNumber = 1

    // Counts followAuthor calls so only the reply to the newest one updates the list.
    private var listRequest = 0
    override fun requestAuthors(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()

        // Calls cancelStudentAttention with the caller's body as it stands. Success with code 0
        // ends in hideProgress.
        val subscription = model.cancelStudentAttention(requestBody).subscribe(
            { bean: BaseBean<Any> ->
                mRootView?.run {
                    dismissLoading()
                    if (bean.code != 0) {
                        showError(bean.msg, bean.code)
                    } else hideProgress()
                }
            },
            { e: Throwable ->
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.handleException(e), ApiExceptionHandler.errorCode)
                }
            }
        )
        addSubscription(subscription)

    }

    override fun followAuthor(theme_id: String, page: Int?) {
        checkViewAttached()
        // A null page keeps the stored value, so after page 1 succeeds, a call with null asks for
        // page 2. A failed reply leaves pageNumber unchanged, so the same page is asked for again.
        pageNumber = page ?: pageNumber
        // Captured before the request starts so the reply can compare it with listRequest.
        val request = ++listRequest
        mRootView?.showLoading()
        val subscription = model.loadThemeAuthors(theme_id, pageNumber, 20).subscribe(
            { bean: BaseBean<AuthorBean> ->
                mRootView?.run {
                    dismissLoading()
                    // Error codes are shown even for replaced calls. Only the success path is
                    // filtered by the request check.
                    if (bean.code != 0) {
                        showError(bean.msg, bean.code)
                    } else if (request == listRequest) {
                        // pageNumber is read when the reply arrives. It still holds the value this
                        // call set, because no newer call has run.
                        if (pageNumber == 1) {
                            if (bean.data.list.isNullOrEmpty())
                                freshEmpty()
                            else
                                showAuthors(bean.data.list)
                        } else setLoadMore(bean.data.list)
                        // With a page size of 20, a reply of 13 items or a null list means there
                        // are no more pages, so setLoadComplete runs. A full 20 leaves loading
                        // more open.
                        if ((bean.data.list?.size ?: 0) < 20) setLoadComplete()
                        pageNumber++
                    }
                }
            },
            { e: Throwable ->
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.handleException(e), ApiExceptionHandler.errorCode)
                }
            }
        )
        addSubscription(subscription)
    }

    override fun requestMoreAuthors(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()

        // Same flow as requestAuthors but on addStudentAttention, and success calls showProgress
        // instead of hideProgress.
        val subscription = model.addStudentAttention(requestBody).subscribe(
            { bean: BaseBean<Any> ->
                mRootView?.run {
                    dismissLoading()
                    if (bean.code != 0) {
                        showError(bean.msg, bean.code)
                    } else showProgress()
                }
            },
            { e: Throwable ->
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.handleException(e), ApiExceptionHandler.errorCode)
                }
            }
        )
        addSubscription(subscription)

    }

}
