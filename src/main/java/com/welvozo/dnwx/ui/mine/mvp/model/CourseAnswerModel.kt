/*
 * Backs the student's questions: fetchCourseQuiz pages the questions, fetchQuizAnswer pages the
 * answers to one question by its id, submitQuiz deletes questions in a batch, and
 * fetchCourseDetail looks a course up by node id. Each method gets the service through
 * getRequestService2() and composes IoMainTransformerFactory's transformer. No state is shared, so
 * a question id for fetchQuizAnswer has to be kept by the caller from earlier results.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.CourseAnswerBean
import com.welvozo.dnwx.bean.CourseQuizBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.Single

import okhttp3.RequestBody

class CourseAnswerModel {

    fun fetchCourseQuiz(page: Int, pageSize: Int): Single<BaseBean<CourseQuizBean>> {
        // page and pageSize pass through unchecked, and the result is one CourseQuizBean rather
        // than a list.
        return NetAppProvider.getRequestService2()
            .getMyQuestionList(page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * question_id selects which answers are paged; an empty id is forwarded as is, with no check
     * here.
     */
    fun fetchQuizAnswer(question_id: String, page: Int, pageSize: Int): Single<BaseBean<CourseAnswerBean>> {
        return NetAppProvider.getRequestService2()
            .getMyQuestionFeedbackList(question_id, page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * The caller owns building requestBody.
     */
    fun submitQuiz(requestBody: RequestBody): Single<BaseBean<Any>> {
        // The body goes to batchDeleteMyQuestions, so this removes questions rather than posting
        // one.
        return NetAppProvider.getRequestService2()
            .batchDeleteMyQuestions(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same node-id lookup as in CommentModel and several other request classes; change them together
     * if getCourseDetail's parameter changes.
     */
    fun fetchCourseDetail(node_id: String): Single<BaseBean<CourseDetailBean>> {
        return NetAppProvider.getRequestService2()
            .getCourseDetail(node_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
