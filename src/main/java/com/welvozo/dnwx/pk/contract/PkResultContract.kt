/*
 * Ties one presenter, keyed mostly by pk_id, to a view that shows a PK result, a page of subjects
 * for a sheet, a status Int or an error.
 */
package com.welvozo.dnwx.pk.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.PkResultBean
import com.welvozo.dnwx.bean.SubjectListBean

interface PkResultContract {
    interface Presenter : BasePresenter2<View2> {
        fun requestShareEnergy(pk_id: String)
        fun requestPkResult(pk_id: String)
        fun requestSubjectList(
            sheet_id: String, page: Int
        )
    }

    interface View2 : LoadingView {
        fun showPkResult(bean: PkResultBean)

        /**
         * The bean is nullable, so the view must handle a missing subject page.
         */
        fun showSubjectList(bean: SubjectListBean?)

        fun showPkStatus(status: Int)

        fun showError(msg: String,errorCode:Int)
    }
}
