/*
 * Backs a weekly study report: fetchWeeklyCourses lists this week's courses, and fetchLearnWeekly
 * fetches the report for one course id. Each call stands alone, composes
 * IoMainTransformerFactory's transformer, and the class holds no state.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.LearnWeeklyBean
import com.welvozo.dnwx.bean.WeeklyCourseBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.Single

class LearnWeeklyModel {

    /**
     * Returns one weekly summary per courseId; an empty id is forwarded unchecked.
     */
    fun fetchLearnWeekly(courseId: String): Single<BaseBean<LearnWeeklyBean>> {
        // The id goes to getStudyWeekReport unchanged.
        return NetAppProvider.getRequestService2()
            .getStudyWeekReport(courseId)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Takes no arguments and yields a list, unlike the per-course call above.
     */
    fun fetchWeeklyCourses(): Single<BaseBean<List<WeeklyCourseBean>>> {
        return NetAppProvider.getRequestService2()
            .getThisWeekStudyCourse()
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
