/*
 * Connects a presenter that asks for an assessment report by subject id to a view that receives an
 * AssessReportBean or an error message and code.
 */
package com.welvozo.dnwx.practice.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.AssessReportBean

interface AssessReportContract {
    interface Presenter : BasePresenter2<View2> {
        fun requestAssessReport(subject_id: String)
    }

    interface View2 : LoadingView {
        fun showAssessReport(bean: AssessReportBean)

        fun showError(msg: String, errorCode: Int)
    }
}
