/*
 * Pages a question's answers twenty at a time and posts a new answer, reporting results to the
 * attached answer view. pageNum is the only shared state. A request either names a page or
 * continues from the stored one, and only successful list responses advance it. Adding an answer
 * does not touch pageNum or refetch the list.
 */
package com.welvozo.dnwx.ui.study.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.study.contract.AnswerContract
import com.welvozo.dnwx.ui.study.api.AnswerRepository

class PlayBackQuizDetailPresenter : BasePresenter<AnswerContract.AnswerView>(), AnswerContract.AnswerPresenter {

    private val model: AnswerRepository by lazy { AnswerRepository() }
    /**
     * Next page to fetch, starting at 1.
     */
    private var pageNum = 1

    override fun requestAnswers(question_id: String, page: Int?) {
        checkViewAttached()
        // A null page continues paging: after page 1 succeeds, a null request fetches page 2,
        // while passing 1 starts over.
        pageNum = page ?: pageNum
        mRootView?.showLoading()
        addSubscription(
            model.requestAnswers(question_id, pageNum, 20)
                .subscribe({ bean ->
                    mRootView?.apply {
                        dismissLoading()
                        if (bean.code != 0) showError(bean.msg, bean.code)
                        else {
                            // The first page gives showAnswer the whole data object, not just the
                            // list; an empty first page shows the empty state instead.
                            if (pageNum == 1) {
                                if (bean.data.list.isNotEmpty()) showAnswer(bean.data)
                                else freshEmpty()

                            } else {
                                // Later pages hand only the list to setLoadMore, to be appended.
                                setLoadMore(bean.data.list)
                            }
                            //是否还有更多数据
                            if (bean.data.list.size < 20) {
                                setLoadComplete()
                            }
                            // Also advances after a short or empty page, so a later null request
                            // goes past the end.
                            pageNum++
                        }
                    }
                }, { e ->
                    mRootView?.apply {
                        dismissLoading()
                        showError(
                            ApiExceptionHandler.handler.getErrorMessage(e),
                            ApiExceptionHandler.handler.getErrorCode()
                        )
                    }
                })
        )

    }

    /*添加回答*/
    override fun requestAddAnswer(questions_id: String, qa_content: String) {
        // Both fields go in one JSON body, keyed by the names the server expects.
        val map = HashMap<String, Any>()
        map["questions_id"] = questions_id
        map["qa_content"] = qa_content

        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            model.addAnswer(JsonUtils.encoder.toRequestBody(map))
                .subscribe({ bean ->
                    mRootView?.apply {
                        dismissLoading()
                        if (bean.code != 0) showError(bean.msg, bean.code)
                        else {
                            // The server's message is passed on as the success text.
                            showAnswerSuccess(bean.msg)
                        }
                    }
                }, { e ->
                    mRootView?.apply {
                        dismissLoading()
                        showError(
                            ApiExceptionHandler.handler.getErrorMessage(e),
                            ApiExceptionHandler.handler.getErrorCode()
                        )
                    }
                })
        )
    }
}
