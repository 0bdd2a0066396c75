/*
 * Connects a practice-history presenter to a view that shows subject lists, details and pages of
 * PracticeRecord items, with freshEmpty, setLoadMore and setLoadComplete to manage the paged list.
 */
package com.welvozo.dnwx.practice.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.PracticeRecord
import com.welvozo.dnwx.bean.SubjectListBean

interface PracticeHistoryContract {
    interface Presenter : BasePresenter2<View2> {
        fun requestHistory(subject_id: String, page: Int)

        /**
         * Despite its name, this takes no page, and subject_id is a nullable Int rather than a
         * String.
         */
        fun requestHistoryPage(subject_id: Int?, type: String, grade: String)

        fun requestHistoryDetail(subject_id: String)
    }

    interface View2 : LoadingView {
        fun showHistorySubjects(bean: SubjectListBean?)
        fun showHistoryDetail(bean: SubjectListBean)

        fun showHistoryRecords(list: List<PracticeRecord>)
        fun freshEmpty()

        fun setLoadComplete()

        fun setLoadMore(bean: List<PracticeRecord>)
        fun showError(msg: String, errorCode: Int)
    }
}
