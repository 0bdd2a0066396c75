/*
 * Serves the course collection screen: the collected-course list, batch removal from the
 * collection, and two ways to load a CourseDetailBean. Every method reads requestService2 at call
 * time and composes IoMainTransformerFactory's transformer, so the class holds no state. The same
 * collection and detail endpoints are also wrapped in CollectModel.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.CollectCourseBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class CollectCourseModel {
    /**
     * 获取课程详情
     */
    fun fetchCourseDetail(node_id: String): Single<BaseBean<CourseDetailBean>> {
        // Takes a node id, while fetchFreeCourseDetail takes a course id. Both return
        // CourseDetailBean.
        return NetAppProvider.requestService2.getCourseDetail(node_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * The collected list is requested with a RequestBody instead of page arguments.
     */
    fun fetchCollectedCourses(body: RequestBody): Single<BaseBean<List<CollectCourseBean>>> {
        // The response is a bare list, with no wrapper bean for totals or paging state.
        return NetAppProvider.requestService2.getStudentCollections(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Removing courses from the collection returns an untyped payload.
     */
    fun batchCancelCollectCourse(body: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.batchCancelCollectCourse(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取免费课程课程详情
     */
    fun fetchFreeCourseDetail(course_id: String): Single<BaseBean<CourseDetailBean>> {
        // This is the same free-course endpoint that DownloadManageModel and LearnRecordModel
        // call.
        return NetAppProvider.requestService2.getFreeCourseDetail(course_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
