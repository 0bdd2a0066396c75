package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.StudyLBCourseListBean
import com.welvozo.dnwx.bean.StudyZBCourseListBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.i0

import okhttp3.RequestBody

class StudyCourseListApi {

    /**
     * The LB call yields a list directly, while the ZB call below yields a single
     * StudyZBCourseListBean, so callers read the results differently.
     */
    fun fetchStudyLbCourses(requestBody: RequestBody): i0<BaseBean<List<StudyLBCourseListBean>>> {
        return NetAppProvider.getRequestService2()
            .getStudyLbCourses(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Both calls take a RequestBody; the caller sets which fields each endpoint gets.
     */
    fun fetchStudyZbCourses(requestBody: RequestBody): i0<BaseBean<StudyZBCourseListBean>> {
        return NetAppProvider.getRequestService2()
            .getStudyZbCourses(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
