/*
 * Declares the presenter and view pair for a live course page, where both requests take a node id.
 * Results arrive as a StudyZBCourseListBean and as a nullable CourseDetailBean with a time value.
 */
package com.welvozo.dnwx.ui.study.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.StudyZBCourseListBean

interface ZBCourseContract {

  interface ZBCoursePresenter : BasePresenter2<ZBCourseView> {
    fun requestZBCourseDetail(nodeId: String)
    fun requestCourseDetail(nodeId: String)
  }

  interface ZBCourseView : LoadingView {
    fun showZBCourseInfo(bean: StudyZBCourseListBean)
    fun showCourseDetail(bean: CourseDetailBean?, time: Long)

    fun showError(msg: String, errorCode: Int)
  }
}
