/*
 * Lets a presenter read a collection detail, send an add request with a subject and question id,
 * and page a collection list filtered by type, subject and grade. The view has a show method for
 * each result and one for errors.
 */
package com.welvozo.dnwx.practice.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.PracticeCollectBean
import com.welvozo.dnwx.bean.SubjectListBean

interface PracticeCollectContract {
    interface Presenter : BasePresenter2<View2> {
        fun requestCollectDetail(subject_id: String)
        fun requestCollectAdd(subject_id: String,question_id:String)
        fun requestCollectList(type: Int, subject_id: String, grade: String, page: Int)
    }

    interface View2 : LoadingView {
        fun showCollectDetail(bean: PracticeCollectBean)
        fun showCollectList(bean: SubjectListBean)
        fun showCollectSubjects(bean: SubjectListBean)

        fun showError(msg: String, errorCode: Int)
    }
}
