/*
 * Ties a presenter that makes two calls per subject id, one for a practice ranking and one for a
 * day count, to a view with a show method for each plus an error path.
 */
package com.welvozo.dnwx.practice.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.DayCountBean
import com.welvozo.dnwx.bean.PracticeRankingBean

interface PracticeRankingContract {
    interface Presenter : BasePresenter2<View2> {
        fun requestPracticeRanking(subject_id: String)
        fun requestDayCount(subject_id: String)
    }

    interface View2 : LoadingView {
        fun showDayCount(bean: DayCountBean)
        fun showPracticeRanking(bean: PracticeRankingBean)

        fun showError(msg: String, errorCode: Int)
    }
}
