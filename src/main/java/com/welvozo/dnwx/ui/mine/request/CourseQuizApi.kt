package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.CourseAnswerBean
import com.welvozo.dnwx.bean.CourseQuizBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.i0

import okhttp3.RequestBody

class CourseQuizApi {

    fun fetchCourseQuiz(page: Int, pageSize: Int): i0<BaseBean<CourseQuizBean>> {
        return NetAppProvider.getRequestService2()
            .getCourseQuiz(page, pageSize)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * question_id selects which answers are paged; an empty id is forwarded as is, with no check
     * here.
     */
    fun fetchQuizAnswer(question_id: String, page: Int, pageSize: Int): i0<BaseBean<CourseAnswerBean>> {
        return NetAppProvider.getRequestService2()
            .getQuizAnswers(question_id, page, pageSize)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * The caller owns building requestBody.
     */
    fun submitQuiz(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .submitQuiz(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same node-id lookup as in CommentApi and several other request classes; change them together
     * if getCourseDetail's parameter changes.
     */
    fun fetchCourseDetail(node_id: String): i0<BaseBean<CourseDetailBean>> {
        return NetAppProvider.getRequestService2()
            .getCourseDetail(node_id)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
