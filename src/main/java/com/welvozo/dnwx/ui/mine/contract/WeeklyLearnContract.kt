/*
 * Pairs a presenter that loads weekly learning data for a date string and fetches the weekly
 * courses with a view that receives each result or an error with its code.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.LearnWeeklyBean
import com.welvozo.dnwx.bean.WeeklyCourseBean

interface WeeklyLearnContract {
    interface View2 : LoadingView {
        fun showWeeklyLearn(data: LearnWeeklyBean)
        fun showWeeklyCourses(courses: List<WeeklyCourseBean>)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestWeeklyLearn(date: String)
        fun requestWeeklyCourses()
    }
}
