/*
 * Looks up a course's CourseDetailBean by course id through one of two endpoints,
 * getCourseIntroAndLectureNote or getFreeCourseDetail. The caller picks which one to call; both
 * compose IoMainTransformerFactory's transformer and keep no state.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.Single

class DownloadManageModel {

    /**
     * Keyed by course_id through getCourseIntroAndLectureNote, unlike the node_id lookups in the
     * other models.
     */
    fun fetchCourseDetail(course_id: String): Single<BaseBean<CourseDetailBean>> {
        // course_id is forwarded as given, with no empty check.
        return NetAppProvider.getRequestService2()
            .getCourseIntroAndLectureNote(course_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Free courses use their own endpoint but return the same bean type.
     */
    fun fetchFreeCourseDetail(course_id: String): Single<BaseBean<CourseDetailBean>> {
        return NetAppProvider.getRequestService2()
            .getFreeCourseDetail(course_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
