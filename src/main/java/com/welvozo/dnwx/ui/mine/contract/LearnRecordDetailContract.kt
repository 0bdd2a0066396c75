/*
 * Same shape as LearnRecordContract but carrying LearnRecordDetailBean items: the presenter loads
 * them by id as a list or by page number and can fetch a free course's detail; the view receives
 * lists, appended pages, course detail or progress, and completion, empty and error states.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.LearnRecordDetailBean

interface LearnRecordDetailContract {
    interface View2 : LoadingView {
        fun showDetailRecords(data: List<LearnRecordDetailBean>)
        fun showCourseDetail(bean: CourseDetailBean?, type: Long)
        fun showCourseProgress(bean: CourseDetailBean?, type: Long)
        fun setLoadMore(bean: List<LearnRecordDetailBean>)
        fun setLoadComplete()
        fun freshEmpty()
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestRecordDetail(id: String)
        fun requestRecordDetailPage(id: String, page:Int?)
        fun requestFreeCourseDetail(course_id:String)
    }
}
