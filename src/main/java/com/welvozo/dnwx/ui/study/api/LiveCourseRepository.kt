package com.welvozo.dnwx.ui.study.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.StudyZBCourseListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * Describe ：Project API 层
 */
class LiveCourseRepository {

    /**
     * Same request as StudyRepository.fetchZbCourseList and fetchCourseDetailByNode below; keep
     * both classes in step when an endpoint changes.
     */
    fun fetchZbCourseList(requestBody: RequestBody): i0<BaseBean<StudyZBCourseListBean>> {
        return NetAppProvider.getRequestService2().getStudyZBCourseList(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun fetchCourseDetailByNode(node_id: String): i0<BaseBean<CourseDetailBean>> {
        return NetAppProvider.getRequestService2().getCourseDetail(node_id)
            .a(IoMainTransformerFactory.createTransformer())
    }

}
