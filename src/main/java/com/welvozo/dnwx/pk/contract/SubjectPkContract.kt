/*
 * A single-call contract: the presenter asks for student PK info by subject id, and the view gets
 * a StudentPkInfoBean or an error message with code.
 */
package com.welvozo.dnwx.pk.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.StudentPkInfoBean

interface SubjectPkContract {
    interface Presenter : BasePresenter2<View2> {
        fun requestStudentPkInfo(subject_id: String)
    }

    interface View2 : LoadingView {
        fun showStudentPkInfo(bean: StudentPkInfoBean)

        fun showError(msg: String,errorCode:Int)
    }
}
