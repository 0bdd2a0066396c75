/*
 * Loads a node's comments twenty at a time and deletes a batch of course evaluations, reporting
 * each outcome to the attached comment view. pageNum holds the paging state: a request either
 * names a page or continues from the stored one, and each successful response moves it forward.
 */
package com.welvozo.dnwx.ui.study.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.study.contract.CommentContract
import com.welvozo.dnwx.ui.study.api.CommentRepository

class BackCommentPresenter : BasePresenter<CommentContract.CommentView>(), CommentContract.CommentPresenter2 {

    private val model: CommentRepository by lazy { CommentRepository() }
    /**
     * Next page to request; it starts at 1 and goes back only when a caller passes an explicit
     * page.
     */
    private var pageNum = 1

    override fun requestComments(node_id: String, page: Int?) {
        checkViewAttached()
        // Passing 1 restarts the list, and passing null continues from where it left off: after
        // pages 1 and 2 have loaded, a null request asks for page 3.
        pageNum = page ?: pageNum
        mRootView?.showLoading()
        addSubscription(model.requestComments(node_id, pageNum, 20)
            .subscribe({ bean ->
                mRootView?.apply {
                    dismissLoading()
                    if (bean.code != 0) showError(bean.msg, bean.code)
                    else {
                        if (pageNum == 1) {
                            if (bean.data.list.isNotEmpty()) showComments(bean.data.list)
                            else freshEmpty()
                        } else {
                            setLoadMore(bean.data.list)
                        }
                        //是否还有更多数据
                        if (bean.data.list.size < 20) {
                            setLoadComplete()
                        }
                        // Only successful responses advance the page, so after a failure a
                        // null-page retry asks for the same page again.
                        pageNum++
                    }
                }
            }, { e ->
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.handler.getErrorMessage(e), ApiExceptionHandler.handler.getErrorCode())
                }
            })
        )
    }

    /*删除评论*/
    override fun deleteComments(course_evaluation_id: ArrayList<String>) {
        // All ids go as one list under a single key, so the whole batch is deleted in one request.
        val map = HashMap<String, Any>()
        map["course_evaluation_ids"] = course_evaluation_id

        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.batchDeleteMyCourseEvaluation(JsonUtils.encoder.toRequestBody(map))
            .subscribe({ bean ->
                mRootView?.apply {
                    dismissLoading()
                    if (bean.code != 0) showError(bean.msg, bean.code)
                    else onCommentSuccess(bean.msg)
                }
            }, { e ->
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.handler.getErrorMessage(e), ApiExceptionHandler.handler.getErrorCode())
                }
            })
        )
    }

}
