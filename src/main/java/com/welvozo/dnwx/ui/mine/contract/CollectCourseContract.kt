/*
 * Declares the contract for the saved course list: a request with a nullable page, single and
 * batch removal, and a free course detail lookup. The view has separate callbacks for showing the
 * list, setLoadMore, setLoadComplete and freshEmpty. It also has two callbacks that each take a
 * nullable detail and a Long course id.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.CollectCourseBean

interface CollectCourseContract {

    interface View2 : LoadingView {
        fun showCollectCourses(courses: List<CollectCourseBean>)
        fun showError(msg: String, errorCode: Int)
        fun cancelCollectSuccess(msg: String)
        fun setLoadMore(bean: List<CollectCourseBean>)
        fun setLoadComplete()
        fun freshEmpty()

        fun showCourseDetail(courseDetail: CourseDetailBean?, courseId: Long)
        fun showCoursePreview(courseDetail: CourseDetailBean?, courseId: Long)
    }

    interface Presenter : BasePresenter2<View2> {

        fun requestCollectCourses(page: Int?)

        fun cancelCollectCourses(ids: ArrayList<String>)

        fun cancelCollect(courseId: String)

        fun requestFreeCourseDetail(course_id: String)
    }
}
