/*
 * Presenter for AuthorFansContract.View2 that loads fans of an author page by page and sends two
 * request-body calls through AuthorRepository. Each method checks the view, shows loading,
 * subscribes and registers the subscription with addSubscription. Each reply then dismisses
 * loading and either shows an error or updates the view. unfollowAuthor fetches the paged list
 * despite its name. pageNumber and listRequest are shared across its calls, so paging continues
 * between calls and only the newest call's successful reply changes the list.
 */
package com.welvozo.dnwx.ui.community.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.bean.AuthorBean
import com.welvozo.dnwx.ui.community.contract.AuthorFansContract
import com.welvozo.dnwx.ui.community.api.AuthorRepository
import okhttp3.RequestBody

class FansPresenter : BasePresenter<AuthorFansContract.View2>(), AuthorFansContract.Presenter {
    private val model: AuthorRepository by lazy { AuthorRepository() }
    private var pageNumber = 1

    // Counts unfollowAuthor calls so only the reply to the newest one updates the list.
    private var listRequest = 0

    override fun requestFans(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()

        // Sends the body to cancelStudentAttention. Code 0 leads to hideProgress, and any other
        // code is shown with bean.msg.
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

    override fun unfollowAuthor(authorId: String?, page: Int?) {
        checkViewAttached()
        // A null page continues from the stored page. Passing 1 restarts the list from the top.
        pageNumber = page ?: pageNumber
        // Each call raises the counter, so an earlier call still in flight no longer matches it
        // when its reply arrives.
        val request = ++listRequest
        mRootView?.showLoading()
        val subscription = model.getFans(authorId, pageNumber, 20).subscribe(
            { bean: BaseBean<AuthorBean> ->
                mRootView?.run {
                    dismissLoading()
                    // Nonzero codes reach showError whether or not the call is still the newest.
                    if (bean.code != 0) {
                        showError(bean.msg, bean.code)
                    } else if (request == listRequest) {
                        if (pageNumber == 1) {
                            if (bean.data.list.isNullOrEmpty())
                                freshEmpty()
                            else
                                showFans(bean.data.list!!)
                        } else setLoadMore(bean.data.list ?: arrayListOf())
                        // A page of fewer than 20 fans, for example 7, marks loading complete.
                        // pageNumber still advances afterward, so a further null-page call asks
                        // for the page after it.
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

    override fun requestMoreFans(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()

        // Mirrors requestFans on addStudentAttention, and ends in showProgress on code 0.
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
