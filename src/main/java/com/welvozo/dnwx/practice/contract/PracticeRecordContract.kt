/*
 * Connects a practice-record presenter to a view that shows a record detail, subject lists and a
 * paged list of PracticeRecord items, with freshEmpty, setLoadMore and setLoadComplete for paging.
 */
package com.welvozo.dnwx.practice.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.PracticeRecord
import com.welvozo.dnwx.bean.PracticeRecordBean
import com.welvozo.dnwx.bean.SubjectListBean

interface PracticeRecordContract {
    interface Presenter : BasePresenter2<View2> {
        fun requestRecords(subject_id: String, page: Int)

        /**
         * Takes a record id rather than a subject id.
         */
        fun requestRecordDetail(id: String)

        fun requestRecordSubjects(subject_id: Int?, type: String, grade: String)
    }

    interface View2 : LoadingView {
        fun showRecordDetail(bean: PracticeRecordBean)

        /**
         * Of the view's list callbacks, only this one accepts null.
         */
        fun showRecordSubjects(bean: SubjectListBean?)

        fun showRecordList(bean: SubjectListBean)

        fun freshEmpty()

        fun setLoadComplete()

        fun setLoadMore(bean: List<PracticeRecord>)

        fun showError(msg: String, errorCode: Int)
    }
}
