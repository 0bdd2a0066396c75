package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.LearnRecordDetailBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.i0

class LearnRecordDetailApi {

    /**
     * Returns a list of details for one courseId; page and pageSize pass through unchecked.
     */
    fun fetchLearnRecordDetails(courseId: String, page: Int, pageSize: Int): i0<BaseBean<List<LearnRecordDetailBean>>> {
        return NetAppProvider.getRequestService2()
            .getLearnRecordDetails(courseId, page, pageSize)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * This call takes a course id, while fetchCourseDetail below takes a node id; passing one for
     * the other queries the wrong endpoint.
     */
    fun fetchFreeCourseDetail(course_id: String): i0<BaseBean<CourseDetailBean>> {
        return NetAppProvider.getRequestService2()
            .getFreeCourseDetail(course_id)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun fetchCourseDetail(node_id: String): i0<BaseBean<CourseDetailBean>> {
        return NetAppProvider.getRequestService2()
            .getCourseDetail(node_id)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
