package com.welvozo.dnwx.ui.home.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.FreeCourseList

interface CourseDetailContract {
    interface CourseDetailView : LoadingView {
        fun showFreeCourses(courses: List<FreeCourseList>)

        /**
         * The detail may be null, so implementations must cope with a missing course. The Long
         * position comes back with it either way.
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
         * page_no and size may be null here. FreeCourseRepository.getFreeCourses needs both as
         * non-null Ints, so the presenter fills them in.
         */
        fun requestFreeCourses(
                node_id: String,
                page_no: Int?,
                size: Int?
        )

        fun requestCourseList()
    }
}
