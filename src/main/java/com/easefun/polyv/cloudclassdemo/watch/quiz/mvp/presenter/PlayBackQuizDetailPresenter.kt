/*
 * Loads a paged answer list for one question and submits new answers, turning each model response
 * into view calls. Both operations show loading, subscribe to a model call and hide loading in
 * either callback. They route a nonzero response code or a thrown error to showError. pageIndex
 * carries paging state between loadQuizAnswers calls, and each subscription goes to addDisposable.
 */
package com.easefun.polyv.cloudclassdemo.watch.quiz.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler as ExceptionHandle
import com.welletec.baselibs.utils.JsonUtils
import com.easefun.polyv.cloudclassdemo.bean.QuizAnswerBean
import com.easefun.polyv.cloudclassdemo.watch.quiz.mvp.contract.PlayBackQuizContract
import com.easefun.polyv.cloudclassdemo.watch.quiz.mvp.model.PlayBackQuizDetailModel
import io.reactivex.functions.Consumer

class PlayBackQuizDetailPresenter: BasePresenter<PlayBackQuizContract.View2>(), PlayBackQuizContract.Presenter {

    private val model by lazy { PlayBackQuizDetailModel() }

    /**
     * Next page to request, starting at 1; it advances only after a response with code 0.
     */
    private var pageIndex = 1

    override fun loadQuizAnswers(questionId: String, integer: Int?) {
        checkViewAttach()
        // A non-null argument resets the page and null continues from the stored one. For example,
        // after loading page 1 with argument 1, a call with null requests page 2.
        pageIndex = integer ?: pageIndex
        view?.showLoading()
        val disposable = model
            .loadAnswers(questionId, pageIndex, 20)
            .subscribe(object : Consumer<BaseBean<QuizAnswerBean>?> {
                override fun accept(bean: BaseBean<QuizAnswerBean>?) {
                    view?.let {
                        it.hideLoading()
                        if (bean!!.code != 0) {
                            it.showError(bean.msg, bean.code)
                        } else {
                            // Page 1 either replaces the list or shows the empty state. Later
                            // pages go to appendAnswers even when their list is empty.
                            if (pageIndex == 1) {
                                if (bean.data.list.isNotEmpty()) {
                                    it.showAnswers(bean.data)
                                } else {
                                    it.showEmpty()
                                }
                            } else {
                                it.appendAnswers(bean.data.list)
                            }
                            // Fewer items than the requested 20 marks the last page, so 7 items
                            // triggers showNoMore, while exactly 20 leaves further loading open.
                            if (bean.data.list.size < 20) {
                                it.showNoMore()
                            }
                            // The page is incremented even after the final short page, so a
                            // further null-argument call asks for the page after it.
                            pageIndex++
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    view?.let {
                        it.hideLoading()
                        // Errors leave pageIndex unchanged, so retrying with null requests the
                        // same page again.
                        it.showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                }
            })
        addDisposable(disposable)
    }


    override fun submitAnswer(questionsId: String, qaContent: String) {
        // The request body is this two-key map passed through JsonUtils.encode.
        val map = HashMap<String, Any>()
        map["questions_id"] = questionsId
        map["qa_content"] = qaContent

        checkViewAttach()
        view?.showLoading()
        val disposable = model
            .submitAnswer(JsonUtils.encode(map))
            .subscribe(object : Consumer<BaseBean<Any>?> {
                override fun accept(bean: BaseBean<Any>?) {
                    view?.let {
                        it.hideLoading()
                        if (bean!!.code != 0) {
                            it.showError(bean.msg, bean.code)
                        } else {
                            // On success the server message goes to showSuccess; submitting
                            // neither touches pageIndex nor reloads the list.
                            it.showSuccess(bean.msg)
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    view?.let {
                        it.hideLoading()
                        it.showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                }
            })
        addDisposable(disposable)
    }

}
