/*
 * Declares the course detail contract with two requests, each keyed by a String course id. The
 * view has only showCourseDetail, which takes a nullable detail, and showError.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean

interface CourseDetailContract {

    interface View2 : LoadingView {
        fun showError(msg: String, errorCode: Int)

        fun showCourseDetail(courseDetail: CourseDetailBean?)
    }

    interface Presenter : BasePresenter2<View2> {

        fun requestCourseDetail(courseId: String)

        fun requestCourseProgress(courseId: String)
    }
}
