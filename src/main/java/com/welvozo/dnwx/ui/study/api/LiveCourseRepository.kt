/*
 * Wraps two course requests from the second request service: the live course directory list for a
 * request body, and the course detail for a node id. Each returned Single is first composed with
 * the IoMainTransformerFactory transformer.
 */
package com.welvozo.dnwx.ui.study.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.StudyZBCourseListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * Describe ：Project API 层
 */
class LiveCourseRepository {

    fun fetchZbCourseList(requestBody: RequestBody): Single<BaseBean<StudyZBCourseListBean>> {
        return NetAppProvider.getRequestService2().getDirectoryNodeListByLiveCourse(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun fetchCourseDetailByNode(node_id: String): Single<BaseBean<CourseDetailBean>> {
        return NetAppProvider.getRequestService2().getCourseDetail(node_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }

}
