/*
 * Declares the presenter and view pair for live-course viewing: loading live course info by node,
 * setting a study target, adding a look record and rating a node. Each request is answered by its
 * own view callback or by showError.
 */
package com.welvozo.dnwx.ui.study.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.StudyZBCourseListBean
import okhttp3.RequestBody

interface LookRecordContract {


  interface LookRecordPresenter : BasePresenter2<LookRecordView> {
    fun requestZBCourse(nodeId: String)
    /**
     * Unlike requestZBCourse, the set-target and look-record calls take a prebuilt RequestBody, so
     * callers own every request field.
     */
    fun requestSetStudyTarget(requestBody: RequestBody)
    fun requestAddLookRecord(requestBody: RequestBody)
    /**
     * node_grade is a plain Int, and no range is set here.
     */
    fun requestEvaluate(node_id: String, node_evaluation: String,node_grade:Int)

  }

  interface LookRecordView : LoadingView {
    fun showZBCourse(bean: StudyZBCourseListBean)
    fun showRecordMessage(msg: String)
    fun addLookRecord(msg: String)

    fun evaluateCourseSuccess(msg: String)

    fun showError(msg: String, errorCode: Int)
  }
}
