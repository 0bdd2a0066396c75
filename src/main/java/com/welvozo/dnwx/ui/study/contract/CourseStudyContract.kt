/*
 * Declares the presenter and view pair for the study home screen. The presenter is asked for
 * course status, record uploads, products, course detail by id and online-ask info. The view shows
 * target reminders, progress, course and product lists, notices and errors.
 */
package com.welvozo.dnwx.ui.study.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.OnLineAskInfoBean
import com.welvozo.dnwx.bean.StudyCourseBean
import com.welvozo.dnwx.bean.StudyProductBean
import com.welvozo.dnwx.bean.TargetRemindBean
import okhttp3.RequestBody

interface CourseStudyContract {
  interface CourseStudyPresenter : BasePresenter2<CourseStudyView> {
    fun requestCourseStatus(courseId: String)

    /**
     * This takes a prebuilt RequestBody, so the caller sets every field of the uploaded records.
     */
    fun requestUploadStudyRecords(requestBody: RequestBody)

    /**
     * Takes no arguments, like StudyRepository.fetchStudyProducts, which it calls, so no request
     * body is built.
     */
    fun requestStudyProducts()

    fun requestCourseDetailById(courseId: String)

    fun requestOnLineAskInfo(courseId: String)

    fun loadData()


  }

  interface CourseStudyView : LoadingView {

    fun showTargetRemind(bean: TargetRemindBean)

    fun showCourseStudyProgress(bean: CourseDetailBean?, time: Long)

    fun showStudyCourses(list: List<StudyCourseBean>)

    fun showStudyProducts(list: List<StudyProductBean>)

    /**
     * The info may be null and is paired with a node id.
     */
    fun showOnLineAskInfo(info: OnLineAskInfoBean?, nodeId: String)

    fun showNotice(msg: String)


    fun showError(msg: String, errorCode: Int)
  }
}
