package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.CollectCourseBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

class CourseRequest {
    /**
     * 获取课程详情
     */
    fun fetchCourseDetail(node_id: String): i0<BaseBean<CourseDetailBean>> {
        // Takes a node id, while fetchFreeCourseDetail takes a course id. Both return
        // CourseDetailBean.
        return NetAppProvider.requestService2.getCourseDetail(node_id)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * The collected list is requested with a RequestBody instead of page arguments.
     */
    fun fetchCollectedCourses(body: RequestBody): i0<BaseBean<List<CollectCourseBean>>> {
        return NetAppProvider.requestService2._getMyCollects(body)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Collecting returns an untyped payload.
     */
    fun collectCourse(body: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2._doCollect(body)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取免费课程课程详情
     */
    fun fetchFreeCourseDetail(course_id: String): i0<BaseBean<CourseDetailBean>> {
        return NetAppProvider.requestService2.getFreeCourseDetail(course_id)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
