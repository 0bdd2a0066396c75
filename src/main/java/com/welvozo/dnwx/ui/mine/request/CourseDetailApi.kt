package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.i0

class CourseDetailApi {

    /**
     * Keyed by course_id through getCourseDetailByCourseId, unlike the node_id lookups in the
     * other request classes.
     */
    fun fetchCourseDetail(course_id: String): i0<BaseBean<CourseDetailBean>> {
        return NetAppProvider.getRequestService2()
            .getCourseDetailByCourseId(course_id)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Free courses use their own endpoint but return the same bean type.
     */
    fun fetchFreeCourseDetail(course_id: String): i0<BaseBean<CourseDetailBean>> {
        return NetAppProvider.getRequestService2()
            .getFreeCourseDetail(course_id)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
