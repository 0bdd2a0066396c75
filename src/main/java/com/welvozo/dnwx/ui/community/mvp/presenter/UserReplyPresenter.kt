/*
 * Pages reply entries from CommunityApi into a ReplyListContract.View2 and submits request bodies
 * through the same API object. likeReply runs the paging, in pages of 20 with a listRequest stamp,
 * and advances page only when the newest request succeeds. requestReplies posts a body to submit
 * and calls hideLoadingView on success. Each method checks that a view is attached first, and
 * every outcome dismisses loading before success or error handling.
 */
package com.welvozo.dnwx.ui.community.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.community.api.CommunityApi
import com.welvozo.dnwx.ui.community.contract.ReplyListContract
import okhttp3.RequestBody

class UserReplyPresenter :
    BasePresenter<ReplyListContract.View2>(),
    ReplyListContract.Presenter {

    // 使用 by lazy 延迟初始化 Model 层
    private val modelLazy: CommunityApi by lazy { CommunityApi() }

    /**
     * Page to load next. It starts at 1, is overwritten by a non-null pageNo, and increments after
     * each rendered page.
     */
    private var page: Int = 1

    // Counts likeReply calls so only the reply to the newest one updates the list.
    private var listRequest = 0

    override fun likeReply(keyword: String?,pageNo: Int?) {
        checkViewAttached()
        // For example, likeReply(k, 1) resets to page 1, while likeReply(k, null) after one loaded
        // page requests page 2.
        this.page = pageNo?:page
        // Incremented before the call is made, so only the reply whose stamp still equals
        // listRequest may change the list or page.
        val request = ++listRequest
        mRootView?.showLoading()
        addSubscription(
            modelLazy.fetchReplies(keyword, page,20)
                .subscribe(
                    { bean ->

                        mRootView?.apply {
                            dismissLoading()
                            when(bean.code){
                                // A stale success is ignored apart from dismissing loading, while
                                // an error code is shown whether or not the reply is stale.
                                0->if (request == listRequest) {
                                    if (page == 1) {
                                        if (bean.data.list.isNullOrEmpty()) {
                                            freshEmpty()
                                        } else {
                                            showReplies(bean.data.list ?: ArrayList())
                                        }
                                    } else {
                                        setLoadMore(bean.data.list ?: ArrayList())
                                    }
                                    // Fewer than 20 rows, with null counted as 0, means there is
                                    // no further page, so setLoadComplete is called.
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
                    },
                )
        )
    }

    /**
     * Has no stamp and does not touch page or the list.
     */
    override fun requestReplies(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            modelLazy.submit(requestBody)
                .subscribe(
                    { bean ->

                        mRootView?.apply {
                            dismissLoading()
                            when(bean.code){
                                0-> hideLoadingView()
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
