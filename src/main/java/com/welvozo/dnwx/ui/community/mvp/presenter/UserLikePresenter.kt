/*
 * Loads the like list from LikeRepository into a LikeListContract.View2, 20 rows a page, and posts
 * like cancellations. cancelLike does the paging: it resolves the page, stamps the call with
 * listRequest and renders only the newest successful reply. requestLikes sends a body to
 * cancelPostLike and calls hideRefresh on success. Both need an attached view and end every reply
 * or error by dismissing loading, with failures going to showError.
 */
package com.welvozo.dnwx.ui.community.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.community.api.LikeRepository
import com.welvozo.dnwx.ui.community.contract.LikeListContract
import okhttp3.RequestBody

class UserLikePresenter :
    BasePresenter<LikeListContract.View2>(),
    LikeListContract.Presenter {

    // 使用 by lazy 延迟初始化 Model 层
    private val modelLazy: LikeRepository by lazy { LikeRepository() }

    /**
     * The next page to request. It starts at 1 and is advanced only inside the current successful
     * reply.
     */
    private var page: Int = 1

    // Counts cancelLike calls so only the reply to the newest one updates the list.
    private var listRequest = 0

    /**
     * Not stamped, so overlapping calls each report back. The page state is not touched.
     */
    override fun requestLikes(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            modelLazy.cancelPostLike(requestBody)
                .subscribe(
                    { bean ->

                        mRootView?.apply {
                            dismissLoading()
                            when(bean.code){
                                0-> hideRefresh()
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
     * Fetches a page of the like list, even though the method is named cancelLike.
     */
    override fun cancelLike(keyword: String?,pageNo: Int?) {
        checkViewAttached()
        // A null pageNo reuses the stored page, so repeated null calls walk forward one page per
        // successful reply. Passing 1 restarts the list.
        this.page = pageNo?:page
        val request = ++listRequest
        mRootView?.showLoading()
        addSubscription(
            modelLazy.fetchLikeList(keyword,page,20)
                .subscribe(
                    { bean ->

                        mRootView?.apply {
                            dismissLoading()
                            when(bean.code){
                                // A reply is dropped here if a newer cancelLike call has raised
                                // listRequest since this one was sent, which keeps old pages from
                                // being appended out of order.
                                0->if (request == listRequest) {
                                    if (page == 1) {
                                        if (bean.data.list.isNullOrEmpty()) {
                                            freshEmpty()
                                        } else {
                                            // Page 1 replaces the list, and later pages go through
                                            // setLoadMore.
                                            showLikes(bean.data.list ?: ArrayList())
                                        }
                                    } else {
                                        setLoadMore(bean.data.list ?: ArrayList())
                                    }
                                    // For example, a last page of 7 rows triggers setLoadComplete.
                                    // An empty later page is appended as nothing and also
                                    // completes.
                                    if ((bean.data.list?.size ?: 0) < 20) setLoadComplete()
                                    page++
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
}
