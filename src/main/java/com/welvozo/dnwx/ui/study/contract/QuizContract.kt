/*
 * Declares the presenter and view pair for a node's questions: paged listing, with page defaulting
 * to 1, and posting a question. Results come back through list, load-more, load-complete, empty,
 * success and error callbacks.
 */
package com.welvozo.dnwx.ui.study.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.BackQuizList

interface QuizContract {

  interface QuizPresenter : BasePresenter2<QuizView> {
    fun requestQuizList(nodeId: String, page: Int?=1)
    fun requestAddQuiz(node_id: String, qa_content: String)
  }

  interface QuizView : LoadingView {
    fun showQuizList(list: List<BackQuizList>)

    fun setLoadComplete()
    fun setLoadMore(bean: List<BackQuizList>)

    fun addQuizSuccess(meg: String)
    fun freshEmpty()

    fun showError(msg: String, errorCode: Int)
  }
}
