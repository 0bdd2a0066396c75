/*
 * Defines the free-course list and detail screen: CourseDetailPresenter loads one course's detail
 * or a paged list, and CourseDetailView receives the list, the detail with a position, the page
 * number, empty and load-more signals, and errors. requestFreeCourses has no size argument,
 * although FreeCourseRepository.getFreeCourses needs one.
 */
package com.welvozo.dnwx.ui.home.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.FreeCourseList

interface CourseDetailContract {
    interface CourseDetailView : LoadingView {
        fun showFreeCourses(courses: List<FreeCourseList>)

        /**
         * adapterPosition is a Long, not an Int, the same as in HomeView.showCourseDetail.
         */
        fun showCourseDetail(courses: CourseDetailBean?, adapterPosition: Long)

        fun freshEmpty()

        fun showPageNumber(page: Int)

        fun setLoadComplete()

        fun setLoadMore(bean: List<FreeCourseList>)

        fun showError(
                msg: String,
                errorCode: Int
        )
    }

    interface CourseDetailPresenter : BasePresenter2<CourseDetailView> {

        fun requestFreeCourseDetail(course_id: String)

        /**
         * sort and page may be null: a null sort is the default order, a null page continues from
         * the stored one.
         */
        fun requestFreeCourses(
                pid: String,
                sort: Int?,
                page: Int?
        )

        fun requestCourseList()
    }
}
