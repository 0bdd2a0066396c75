/*
 * Declares the presenter and view pair for a question's answers, with paged loading and posting
 * going out and page, end-of-list, empty, success and error signals coming back.
 */
package com.welvozo.dnwx.ui.study.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.CourseAnswerBean
import com.welvozo.dnwx.bean.CourseAnswerListBean

interface AnswerContract {

  interface AnswerPresenter : BasePresenter2<AnswerView> {
    /**
     * The page defaults to 1 when omitted, and because the type is Int? a caller may also pass
     * null explicitly.
     */
    fun requestAnswers(questionId: String, page: Int?=1)
    fun requestAddAnswer(questionId: String, content: String)
  }

  interface AnswerView : LoadingView {
    fun showAnswer(answer: CourseAnswerBean)

    fun setLoadComplete()
    fun setLoadMore(bean: List<CourseAnswerListBean>)

    fun showAnswerSuccess(msg: String)

    fun freshEmpty()

    fun showError(msg: String, errorCode: Int)
  }
}
