package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.DayCountBean
import com.welvozo.dnwx.bean.PracticeRankingBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0

/**
 * 仓库类：统计页面
 */
class PracticeStatRepository {

    /**
     * Both statistics calls are keyed by subject_id only and take no paging.
     */
    fun loadDayCount(subject_id: String): i0<BaseBean<DayCountBean>> {
        return NetAppProvider.getRequestService2()
            .getDayCount(subject_id)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * A separate request from loadDayCount; nothing here orders the two.
     */
    fun loadPracticeRanking(subject_id: String): i0<BaseBean<PracticeRankingBean>> {
        return NetAppProvider.getRequestService2()
            .getPracticeRanking(subject_id)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
