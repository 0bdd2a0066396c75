/*
 * Ties a ranking presenter, queried by subject id and an Int type, to a view that gets a
 * PkRankingListBean or an error message with code.
 */
package com.welvozo.dnwx.pk.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.PkRankingListBean

interface PkRankingContract {
    interface Presenter : BasePresenter2<View2> {
        fun requestPkRanking(subject_id: String, type: Int)
    }

    interface View2 : LoadingView {
        fun showPkRanking(bean: PkRankingListBean)

        fun showError(msg: String,errorCode:Int)
    }
}
