/*
 * Serves learning history: fetchLearnRecords returns the record list for a caller-built
 * RequestBody, and two lookups return a CourseDetailBean, with the caller choosing which id and
 * endpoint applies. Every call fetches the service from getRequestService2() and composes
 * IoMainTransformerFactory's transformer, keeping no state.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.LearnRecordBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.Single

import okhttp3.RequestBody

class LearnRecordModel {

    /**
     * Unlike LearnRecordDetailApi, any filters and paging travel inside requestBody rather than as
     * separate arguments.
     */
    fun fetchLearnRecords(requestBody: RequestBody): Single<BaseBean<List<LearnRecordBean>>> {
        return NetAppProvider.getRequestService2()
            .getStudyHistory(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * course_id goes to the free-course endpoint, while node_id below goes to getCourseDetail.
     */
    fun fetchFreeCourseDetail(course_id: String): Single<BaseBean<CourseDetailBean>> {
        return NetAppProvider.getRequestService2()
            .getFreeCourseDetail(course_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun fetchCourseDetail(node_id: String): Single<BaseBean<CourseDetailBean>> {
        // This is the same node-id lookup used in CommentModel, MyAnswerModel and the collect
        // models.
        return NetAppProvider.getRequestService2()
            .getCourseDetail(node_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
