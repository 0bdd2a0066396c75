/*
 * Pairs a presenter that loads answers for a query, pages by number alone without the query, and
 * deletes a list of ids, with a view receiving lists, appended pages, a search string, course
 * detail, and empty, completion and error states.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.MyAnswerListBean

interface MyAnswerContract {
    interface View2 : LoadingView {
        fun showMyAnswers(data: List<MyAnswerListBean>)
        fun showSearchResult(data: String)
        fun showCourseDetail(bean: CourseDetailBean?, type: Long)
        fun setLoadMore(bean: List<MyAnswerListBean>)
        fun setLoadComplete()
        fun freshEmpty()
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestMyAnswers(query: String)
        fun requestAnswerPage( page:Int?)
        fun requestDeleteAnswers(id: ArrayList<String>)
    }
}
