/*
 * Pairs a presenter that either pages subjects by an Int type and subject id or loads them with no
 * arguments, with a view for the list, a status string and errors.
 */
package com.welvozo.dnwx.practice.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.SubjectListBean

interface PracticeSubjectContract {
    interface Presenter : BasePresenter2<View2> {
        fun requestSubjectList(
            type: Int, subject_id: String, page: Int
        )

        fun loadSubjects()
    }

    interface View2 : LoadingView {
        fun showSubjectList(bean: SubjectListBean)

        fun showError(msg: String, errorCode: Int)

        fun showSubjectStatus(status: String)
    }
}
