/*
 * Drives an IntellectPractice screen. The presenter loads practice types, a status and question
 * lists filtered by subject, grade, tags and term. The view shows types, a bean, a subject list or
 * pages of IntellectPractice items.
 */
package com.welvozo.dnwx.practice.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.IntellectPractice
import com.welvozo.dnwx.bean.IntellectPracticeBean
import com.welvozo.dnwx.bean.PracticeTypeBean
import com.welvozo.dnwx.bean.SubjectListBean

interface IntellectPracticeContract {
    interface Presenter : BasePresenter2<View2> {
        fun requestIntellectPractice(
            subject_id: String, grade: String, tags: List<String>, term: String
        )

        /**
         * The paged variant adds a type string and a page number; the view's freshEmpty,
         * setLoadMore and setLoadComplete can clear, extend or close the list.
         */
        fun requestIntellectPracticeByType(
            subject_id: String, grade: String, tags: List<String>, term: String, type: String, page: Int
        )

        /**
         * subject_id is a nullable Int here but a String in the other requests.
         */
        fun requestPracticeTypes(subject_id: Int?, grade: String, term: String)

        fun requestPracticeStatus(subject_id: String, grade: String, term: String)
    }

    interface View2 : LoadingView {
        fun showPracticeTypes(list: List<PracticeTypeBean>)

        fun showIntellectPractice(bean: IntellectPracticeBean)

        fun showSubjectList(bean: SubjectListBean)

        fun freshEmpty()

        fun setLoadComplete()

        fun setLoadMore(bean: List<IntellectPractice>)

        fun showError(msg: String, errorCode: Int)
    }
}
