/*
 * Serves the student's feedback list: a paged fetch from getMyFeedbackList, batch deletion through
 * batchDeleteMyFeedback, and a course detail lookup by node id. The calls are independent, and
 * each composes IoMainTransformerFactory's transformer on a service fetched at call time.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.MyAnswerBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.Single

import okhttp3.RequestBody

class MyAnswerModel {

    /**
     * page and pageSize pass through unchecked; the result is one MyAnswerBean, not a list.
     */
    fun fetchMyAnswers(page: Int, pageSize: Int): Single<BaseBean<MyAnswerBean>> {
        return NetAppProvider.getRequestService2()
            .getMyFeedbackList(page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * The body goes to batchDeleteMyFeedback, so submitAnswer removes feedback entries rather than
     * posting an answer.
     */
    fun submitAnswer(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .batchDeleteMyFeedback(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Node-id lookup shared with several other models in this package.
     */
    fun fetchCourseDetail(node_id: String): Single<BaseBean<CourseDetailBean>> {
        return NetAppProvider.getRequestService2()
            .getCourseDetail(node_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
