/*
 * Loads a node's quiz questions page by page and posts new questions, reporting each result to the
 * attached QuizView. requestQuizList keeps a page counter across calls: the caller can pass
 * pageNum to jump to a page, such as 1 to refresh, or pass null to continue from the stored
 * counter, which moves on after each successful response. Both requests check the view is
 * attached, show loading, subscribe to the repository call, dismiss loading in either callback and
 * hand the subscription to addSubscription. A non-zero response code or a thrown error is routed
 * to showError.
 */
package com.welvozo.dnwx.ui.study.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.study.api.QuizRepository
import com.welvozo.dnwx.ui.study.contract.QuizContract

/**
 * @desc：回放提问
 */
class PlayBackQuizPresenter : QuizContract.QuizPresenter,
        BasePresenter<QuizContract.QuizView>() {
    /**
     * The repository is built on the first request, not when the presenter is constructed.
     */
    private val model by lazy {
        QuizRepository()
    }
    /**
     * Next page to request; it starts at 1 and only requestQuizList changes it.
     */
    private var page = 1
    override fun requestQuizList(node_id: String, pageNum: Int?) {
        checkViewAttached()
        // A null pageNum keeps the stored page, so load-more calls can pass null while a refresh
        // passes 1.
        this.page = pageNum ?: page
        mRootView?.showLoading()
        // 每页 20 条
        val disposable = model.requestQuizzes(node_id, page, 20).subscribe({ bean ->
            mRootView?.run {
                dismissLoading()
                if (bean.code != 0) {
                    mRootView?.showError(bean.msg, bean.code)
                } else {
                    // Page 1 replaces the list or shows the empty state, and later pages are
                    // appended.
                    if (page == 1) {
                        if (bean.data.list.isNotEmpty()) {
                            showQuizList(bean.data.list)
                        } else {
                            freshEmpty()
                        }
                    } else {
                        setLoadMore(bean.data.list)
                    }
                    // Fewer items than the page size of 20 means there are no further pages; for
                    // example, 7 items on page 3 marks loading as complete.
                    if (bean.data.list.size < 20) {
                        setLoadComplete()
                    }
                    // The counter only advances on a zero code, so after an error or failure a
                    // null-page retry asks for the same page again.
                    page++
                }
            }
        }, { e: Throwable ->
            mRootView?.run {
                dismissLoading()
                mRootView?.showError(ApiExceptionHandler.handleException(e), ApiExceptionHandler.errorCode)
            }
        })
        addSubscription(disposable)
    }

    override fun requestAddQuiz(node_id: String, qa_content: String) {
        // The fields are collected in a map and sent as a JSON-encoded body.
        val map: MutableMap<String, Any?> = HashMap()
        map["node_id"] = node_id
        map["qa_content"] = qa_content
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.addQuiz(JsonUtils.JsonEncoder.encode(map)).subscribe({ bean: BaseBean<Any> ->
            mRootView?.run {
                dismissLoading()
                if (bean.code != 0) {
                    mRootView?.showError(bean.msg, bean.code)
                } else {
                    mRootView?.addQuizSuccess(bean.msg)
                }
            }
        }, { e: Throwable ->
            mRootView?.run {
                dismissLoading()
                mRootView?.showError(ApiExceptionHandler.handleException(e), ApiExceptionHandler.errorCode)
            }
        })
        addSubscription(disposable)
    }

}
