package com.welvozo.dnwx.pk.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.StudentPkInfoBean
import com.welvozo.dnwx.bean.SubjectListBean

interface StudentPkInfoContract {
    interface Presenter : BasePresenter2<View2> {
        fun requestStudentPkInfo(subject_id: String)
        fun requestSubjectList(
            subject_id: String, page: Int
        )

        /**
         * The PK state (0, 1 or 2) reaches the view as a bare Int through showPkCount, matching the
         * BaseBean<Int> from StudentPkModel.fetchPkState.
         */
        fun requestPkCount(subject_id: String)
    }

    interface View2 : LoadingView {
        fun showStudentPkInfo(bean: StudentPkInfoBean)

        fun showSubjectList(bean: SubjectListBean)

        fun showPkCount(count: Int)

        fun showError(msg: String,errorCode:Int)
    }
}
