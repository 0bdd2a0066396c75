/*
 * Declares the quiz screen contract: a paged quiz list, the answers to one quiz, deletion of
 * several answers by id, and a paged answer list for a course. The view has more callbacks than
 * there are requests. They include answers keyed by quizId, quiz results, an empty quiz state and
 * a finished state.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.CourseAnswerListBean
import com.welvozo.dnwx.bean.CourseQuizListBean

interface CourseQuizContract {

    interface View2 : LoadingView {
        fun showQuizList(quizzes: List<CourseQuizListBean>)
        fun showAnswerList(answers: List<CourseAnswerListBean>)
        fun showError(msg: String, errorCode: Int)
        fun showSubmitResult(result: String)
        fun showCourseDetail(courseDetail: CourseDetailBean?, courseId: Long)
        fun showQuizAnswer(quizId: String, answers: List<CourseAnswerListBean>)
        fun showQuizResults(results: List<CourseQuizListBean>)
        fun showEmptyQuiz()
        fun showQuizFinished()
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestQuizList(page: Int?)

        fun requestQuizAnswers(quizId: String)

        fun deleteQuizAnswers(ids: ArrayList<String>)

        fun requestCourseAnswers(courseId: String, page: Int?)
    }
}
