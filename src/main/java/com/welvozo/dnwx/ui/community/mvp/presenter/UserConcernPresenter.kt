/*
 * Loads a paged list of followed students from AuthorRepository2 into an
 * AuthorSearchContract.View2, and sends cancel-attention requests. Both methods need an attached
 * view, show loading before the call, dismiss it on every reply or error, and route failures to
 * showError. searchAuthors shares the page and listRequest fields across calls: only a successful
 * reply that still holds the newest stamp renders rows and moves page forward.
 */
package com.welvozo.dnwx.ui.community.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.community.api.AuthorRepository2
import com.welvozo.dnwx.ui.community.contract.AuthorSearchContract
import okhttp3.RequestBody

class UserConcernPresenter :
    BasePresenter<AuthorSearchContract.View2>(),
    AuthorSearchContract.Presenter {

    // 使用 by lazy 延迟初始化 Model 层
    private val modelLazy: AuthorRepository2 by lazy { AuthorRepository2() }

    /**
     * The next page to fetch, starting at 1. It moves forward only after a current reply succeeds,
     * so a failed load retries the same page.
     */
    private var page: Int = 1

    // Counts searchAuthors calls so only the reply to the newest one updates the list.
    private var listRequest = 0

    override fun searchAuthors(keyword: String?,pageNo: Int?) {
        checkViewAttached()
        // A null pageNo continues from the stored page. For example, after pages 1 and 2 have
        // loaded, page is 3. Passing 1 starts a fresh list.
        this.page = pageNo?:page
        // The stamp is taken before the call is made, so any later searchAuthors call makes this
        // reply stale.
        val request = ++listRequest
        mRootView?.showLoading()
        addSubscription(
            modelLazy.getAttentionStudents(keyword, this.page,20)
                .subscribe(
                    { bean ->

                        mRootView?.apply {
                            // Stale replies still dismiss loading. A non-zero code shows its error
                            // even when a newer request has taken over.
                            dismissLoading()
                            when(bean.code){
                                0-> if (request == listRequest) {
                                    if (this@UserConcernPresenter.page == 1) {
                                        if (bean.data.list.isNullOrEmpty()) {
                                            freshEmpty()
                                        } else {
                                            // Non-null here because isNullOrEmpty returned false.
                                            showAuthors(bean.data.list!!)
                                        }
                                    } else {
                                        setLoadMore(bean.data.list ?: ArrayList())
                                    }
                                    // A short page ends paging. For example, 12 items, or a null
                                    // list counted as 0, calls setLoadComplete, while exactly 20
                                    // leaves more to load.
                                    if ((bean.data.list?.size?:0) < 20) setLoadComplete()
                                    this@UserConcernPresenter.page++
                                }
                                else ->
                                    showError(bean.msg,bean.code)
                            }
                        }
                    },
                    { e ->
                        mRootView?.apply {
                            dismissLoading()
                            ApiExceptionHandler.let { handler ->
                                showError(
                                    handler.getErrorMessage(e),
                                    handler.errorCode
                                )
                            }
                        }
                    }
                )
        )
    }

    /**
     * Carries no stamp and leaves page untouched. Success only calls hideProgress, and no list
     * reload happens here.
     */
    override fun requestAuthors(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            modelLazy.cancelStudentAttention(requestBody)
                .subscribe(
                    { bean ->

                        mRootView?.apply {
                            dismissLoading()
                            when(bean.code){
                                0->{
                                    hideProgress()
                                }
                                else ->{
                                    showError(bean.msg,bean.code)
                                }
                            }
                        }
                    },
                    { e ->
                        mRootView?.apply {
                            dismissLoading()
                            ApiExceptionHandler.let { handler ->
                                showError(
                                    handler.getErrorMessage(e),
                                    handler.errorCode
                                )
                            }
                        }
                    }
                )
        )
    }
}
