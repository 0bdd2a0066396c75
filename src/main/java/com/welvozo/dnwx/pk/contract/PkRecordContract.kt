/*
 * Pages a subject's PK records into a view that can replace, append to, empty or finish its list,
 * or report an error.
 */
package com.welvozo.dnwx.pk.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.PkRecordList

interface PkRecordContract {
    interface Presenter : BasePresenter2<View2> {
        /**
         * The page is nullable, so a caller may make this request without naming a page.
         */
        fun requestPkRecords(subject_id: String, page: Int?)
    }

    interface View2 : LoadingView {
        fun showPkRecords(records: List<PkRecordList>)

        fun freshEmpty()

        fun setLoadComplete()

        fun setLoadMore(bean: List<PkRecordList>)

        fun showError(msg: String, errorCode: Int)
    }
}
