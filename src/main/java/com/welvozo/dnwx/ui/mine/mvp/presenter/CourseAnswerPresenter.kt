/*
 * Loads and pages through a user's course answers and quiz entries, deletes quiz entries by id,
 * and loads one course's detail, passing each result to the CourseQuizContract.View2. Every
 * request runs the same sequence: check the view, show loading, subscribe to a CourseAnswerModel
 * observable, dismiss loading in either callback, and hand the disposable to addSubscription. The
 * two page counters are the only mutable state. Each paging method either takes an explicit page
 * or continues from its counter, and advances the counter only after a successful response.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.CourseAnswerBean
import com.welvozo.dnwx.bean.CourseQuizBean
import com.welvozo.dnwx.ui.mine.contract.CourseQuizContract
import com.welvozo.dnwx.ui.mine.mvp.model.CourseAnswerModel
import io.reactivex.functions.Consumer

import java.util.ArrayList
import java.util.HashMap

class CourseAnswerPresenter : BasePresenter<CourseQuizContract.View2>(), CourseQuizContract.Presenter {

    /**
     * Built on first use, so constructing the presenter does not create the model.
     */
    private val model by lazy { CourseAnswerModel() }

    /**
     * Next quiz page to request; requestQuizList reads it when no page is given and increments it
     * after each success.
     */
    private var quizPage = 1

    /**
     * Next answer page to request, handled the same way by requestCourseAnswers.
     */
    private var answerPage = 1

    override fun requestCourseAnswers(question_id: String, page: Int?) {
        checkViewAttached()
        // A given page resets the counter and null continues from it: calling with 1 fetches page
        // 1 and leaves the counter at 2, so a later call with null fetches page 2.
        answerPage = page ?: answerPage
        mRootView?.showLoading()
        // The page size is fixed at 20, the same number requestQuizList uses for its last-page
        // check.
        val disposable = model.fetchQuizAnswer(question_id, answerPage, 20).subscribe(Consumer<BaseBean<CourseAnswerBean>> { bean ->
            mRootView?.apply {
                dismissLoading()
                // Any code other than 0 counts as a failure, and the server's own message and code
                // are shown.
                if (bean.code != 0) {
                    showError(bean.msg, bean.code)
                } else {
                    // The first page also supplies the total count and replaces the view's
                    // content; later pages only add to the list.
                    if (answerPage == 1) {
                        showQuizAnswer(bean.data.count, bean.data.list)
                    } else {
                        showAnswerList(bean.data.list)
                    }
                    // The counter is not advanced on failure, so a retry with null requests the
                    // same page again.
                    answerPage++
                }
            }
        }, Consumer<Throwable> { e ->
            mRootView?.apply {
                dismissLoading()
                // Kotlin evaluates arguments from left to right, so handle(e) runs before
                // getErrorCode() is read.
                showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getErrorCode())
            }
        })
        addSubscription(disposable)
    }

    override fun requestQuizList(page: Int?) {
        checkViewAttached()
        quizPage = page ?: quizPage
        mRootView?.showLoading()
        val disposable = model.fetchCourseQuiz(quizPage, 20).subscribe(Consumer<BaseBean<CourseQuizBean>> { bean ->
            mRootView?.apply {
                dismissLoading()
                if (bean.code != 0) {
                    showError(bean.msg, bean.code)
                } else {
                    // On the first page, an empty list takes the showQuizFinished path instead of
                    // showQuizList.
                    if (quizPage == 1) {
                        if (bean.data.list.isNotEmpty()) {
                            showQuizList(bean.data.list)
                        } else {
                            showQuizFinished()
                        }
                    } else {
                        showQuizResults(bean.data.list)
                    }
                    // A page shorter than the page size is treated as the last one. For example, a
                    // first page with 7 items calls showQuizList and then showEmptyQuiz, and an
                    // empty first page calls both showQuizFinished and showEmptyQuiz.
                    if (bean.data.list.size < 20) {
                        showEmptyQuiz()
                    }
                    quizPage++
                }
            }
        }, Consumer<Throwable> { e ->
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getErrorCode())
            }
        })
        addSubscription(disposable)

    }

    /**
     * Sends the ids as "question_ids" in a JSON body through submitQuiz and shows the server's
     * message on success. Neither page counter is touched.
     */
    override fun deleteQuizAnswers(question_id: ArrayList<String>) {
        val dataMap = HashMap<String, Any>()
        dataMap.put("question_ids", question_id)
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.submitQuiz(JsonUtils.mapToRequestBody(dataMap)).subscribe(Consumer<BaseBean<Any>> { bean ->
            mRootView?.apply {
                dismissLoading()
                if (bean.code != 0) {
                    showError(bean.msg, bean.code)
                } else {
                    showSubmitResult(bean.msg)
                }
            }
        }, Consumer<Throwable> { e ->
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getErrorCode())
            }
        })
        addSubscription(disposable)
    }

    /**
     * Loads the course detail for node_id and passes it on together with the response's server
     * timestamp.
     */
    override fun requestQuizAnswers(node_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.fetchCourseDetail(node_id).subscribe(Consumer<BaseBean<CourseDetailBean>> { bean ->
            mRootView?.apply {
                dismissLoading()
                if (bean.code != 0) {
                    showError(bean.msg, bean.code)
                } else {
                    showCourseDetail(bean.data, bean.timestamp)
                }
            }
        }, Consumer<Throwable> { e ->
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getErrorCode())
            }
        })
        addSubscription(disposable)
    }
}
