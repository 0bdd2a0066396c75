package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.LearnWeeklyBean
import com.welvozo.dnwx.bean.WeeklyCourseBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.i0

class LearnWeeklyApi {

    /**
     * Returns one weekly summary per courseId; an empty id is forwarded unchecked.
     */
    fun fetchLearnWeekly(courseId: String): i0<BaseBean<LearnWeeklyBean>> {
        return NetAppProvider.getRequestService2()
            .getLearnWeekly(courseId)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Takes no arguments and yields a list, unlike the per-course call above.
     */
    fun fetchWeeklyCourses(): i0<BaseBean<List<WeeklyCourseBean>>> {
        return NetAppProvider.getRequestService2()
            .getWeeklyCourses()
            .a(IoMainTransformerFactory.createTransformer())
    }
}
