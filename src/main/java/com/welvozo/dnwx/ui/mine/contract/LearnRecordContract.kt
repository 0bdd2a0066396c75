/*
 * Pairs a learning-record presenter with its view: records load by id, either as a first list or
 * as numbered pages that the view appends, and a free course's detail or progress reaches the view
 * with a nullable bean and a Long type.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.LearnRecordBean

interface LearnRecordContract {
    interface View2 : LoadingView {
        fun showLearnRecords(data: List<LearnRecordBean>)
        fun showCourseDetail(bean: CourseDetailBean?, type: Long)
        fun showCourseProgress(bean: CourseDetailBean?, type: Long)
        fun setLoadMore(bean: List<LearnRecordBean>)
        fun setLoadComplete()
        fun freshEmpty()
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestLearnRecords(id: String)
        fun requestLearnRecordPage(id: String, page:Int?)
        fun requestFreeCourseDetail(course_id:String)
    }
}
