/*
 * Exposes three remote reads as RxJava Singles of BaseBean results. Each gets the service from
 * NetAppProvider, calls one endpoint and composes the IoMainTransformerFactory transformer, and
 * the class keeps no state.
 */
package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.LearnRecordDetailBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.Single

class LearnRecordDetailApi {

    /**
     * The arguments reach getStudyDetails in the same order and are not checked here.
     */
    fun fetchLearnRecordDetails(courseId: String, page: Int, pageSize: Int): Single<BaseBean<List<LearnRecordDetailBean>>> {
        return NetAppProvider.getRequestService2()
            .getStudyDetails(courseId, page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun fetchFreeCourseDetail(course_id: String): Single<BaseBean<CourseDetailBean>> {
        return NetAppProvider.getRequestService2()
            .getFreeCourseDetail(course_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * This has the same result type as fetchFreeCourseDetail, but it looks the course up by
     * node_id through getCourseDetail.
     */
    fun fetchCourseDetail(node_id: String): Single<BaseBean<CourseDetailBean>> {
        return NetAppProvider.getRequestService2()
            .getCourseDetail(node_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
