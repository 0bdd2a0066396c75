/*
 * Declares a minimal pair in which the presenter loads a course's node list by course id and the
 * view shows that list or an error with a code.
 */
package com.welvozo.dnwx.ui.study.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.StudyLBCourseListBean

interface StudyLBContract {

  interface StudyLBPresenter : BasePresenter2<StudyLBView> {
    fun loadCourseList(courseId: String)
  }

  interface StudyLBView : LoadingView{
    fun showStudyLBCourseList(list: List<StudyLBCourseListBean>)
    fun showError(msg: String, errorCode: Int)
  }
}
