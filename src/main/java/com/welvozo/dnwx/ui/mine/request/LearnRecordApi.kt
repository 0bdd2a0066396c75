package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.LearnRecordBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.i0

import okhttp3.RequestBody

class LearnRecordApi {

    /**
     * Unlike LearnRecordDetailApi, any filters and paging travel inside requestBody rather than as
     * separate arguments.
     */
    fun fetchLearnRecords(requestBody: RequestBody): i0<BaseBean<List<LearnRecordBean>>> {
        return NetAppProvider.getRequestService2()
            .getLearnRecords(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * course_id goes to the free-course endpoint, while node_id below goes to getCourseDetail.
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
