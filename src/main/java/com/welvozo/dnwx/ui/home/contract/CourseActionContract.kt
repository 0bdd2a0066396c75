/*
 * Defines the course action screen: CourseActionPresenter requests book-store links,
 * recommendations, course detail, evaluation, watch records and collect or cancel, and
 * CourseActionView receives one callback per result plus showError. The requests line up with
 * CourseRepository's methods, though several presenter methods take plain fields where the
 * repository wants a RequestBody.
 */
package com.welvozo.dnwx.ui.home.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.BookStoreLinkBean
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyv.livecloudclass.modules.bean.RecommendCourseBean
import okhttp3.RequestBody

interface CourseActionContract {
    interface CourseActionView : LoadingView {

        fun getBookStoreLink(bean: List<BookStoreLinkBean>)

        fun getRecommendCourse(bean: List<RecommendCourseBean>)

        /**
         * showCourseInfo accepts a null detail, so the view has to cope with a missing course.
         */
        fun showCourseInfo(info: CourseDetailBean?)

        fun evaluateCourseSuccess(msg: String)

        fun cancelCollectSuccess(msg: String)

        fun addLookRecord(msg: String)

        fun collectSuccess(msg: String)

        fun showError(
                msg: String,
                errorCode: Int
        )

    }

    interface CourseActionPresenter : BasePresenter2<CourseActionView> {

        fun requestBookStoreLink(another_name:String)

        fun requestRecommendCourse(pid:String)

        /**
         * The three node fields are separate arguments here, while CourseRepository.evaluateCourse
         * takes only a RequestBody.
         */
        fun requestEvaluate(
                node_id: String,
                node_evaluation: String,
                node_grade: Int
        )

        fun requestAddLookRecord(requestBody: RequestBody)

        /**
         * Both collect requests take a plain course_id. The matching repository calls,
         * collectCourse and cancelCollectCourse, need a RequestBody.
         */
        fun requestCancelCollect(course_id: String)

        fun requestCollectCourse(course_id: String)

        fun requestCourseDetail(course_id: String)
    }
}
