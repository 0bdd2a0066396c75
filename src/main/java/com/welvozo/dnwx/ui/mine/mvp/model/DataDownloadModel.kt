/*
 * Fetches a course's directory nodes in two forms: StudyLBCourseListBean entries through
 * getDirectoryNodeListByCourse and a StudyZBCourseListBean through
 * getDirectoryNodeListByLiveCourse. Both send the caller's RequestBody and compose
 * IoMainTransformerFactory's transformer.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.StudyLBCourseListBean
import com.welvozo.dnwx.bean.StudyZBCourseListBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.Single

import okhttp3.RequestBody

class DataDownloadModel {

    /**
     * The LB call yields a list directly, while the ZB call below yields a single
     * StudyZBCourseListBean, so callers read the results differently.
     */
    fun fetchStudyLbCourses(requestBody: RequestBody): Single<BaseBean<List<StudyLBCourseListBean>>> {
        // The LB bean type comes from the livecloudclass library, while the ZB bean is one of the
        // app's own beans.
        return NetAppProvider.getRequestService2()
            .getDirectoryNodeListByCourse(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Both calls take a RequestBody; the caller sets which fields each endpoint gets.
     */
    fun fetchStudyZbCourses(requestBody: RequestBody): Single<BaseBean<StudyZBCourseListBean>> {
        return NetAppProvider.getRequestService2()
            .getDirectoryNodeListByLiveCourse(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
