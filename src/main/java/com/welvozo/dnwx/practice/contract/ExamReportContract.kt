/*
 * Pairs an exam-report presenter, keyed by subject id, with a view for the report, a page of
 * subjects, subject detail and errors.
 */
package com.welvozo.dnwx.practice.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.ExamReportBean
import com.welvozo.dnwx.bean.SubjectListBean

interface ExamReportContract {
    interface Presenter : BasePresenter2<View2> {
        fun requestExamReport(subject_id: String)
        fun requestExamSubjects(subject_id: String, page: Int)
        fun requestExamDetail(subject_id: String)
    }

    interface View2 : LoadingView {
        fun showExamReport(bean: ExamReportBean)

        /**
         * Only the paged list is nullable; showSubjectDetail always receives a non-null bean.
         */
        fun showSubjectList(bean: SubjectListBean?)
        fun showSubjectDetail(bean: SubjectListBean)

        fun showError(msg: String,errorCode:Int)
    }
}
