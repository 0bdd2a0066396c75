/*
 * Declares the presenter and view pair for a course detail page, covering detail by node, the node
 * list by course, and course info by course id. Detail and progress both arrive as a nullable
 * CourseDetailBean paired with a time value.
 */
package com.welvozo.dnwx.ui.study.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyv.livecloudclass.modules.bean.StudyLBCourseListBean

interface CourseDetailContract {
  interface CourseDetailPresenter : BasePresenter2<CourseDetailView> {
    fun requestCourseDetailByNode(nodeId: String)
    fun requestCourseList(courseId: String)

    fun requestCourseInfo(courseId: String)

  }

  interface CourseDetailView : LoadingView {
    fun showCourseDetail(bean: CourseDetailBean?, time: Long)

    fun showCourseList(list: List<StudyLBCourseListBean>)

    fun showCourseProgress(bean: CourseDetailBean?, time: Long)

    fun showError(msg: String, errorCode: Int)
  }
}
