/*
 * Provides two independent per-subject statistics reads, a daily count and a ranking. Each is a
 * single call to the request service, composed with the IoMainTransformerFactory transformer.
 */
package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.DayCountBean
import com.welvozo.dnwx.bean.PracticeRankingBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

/**
 * 仓库类：统计页面
 */
class PracticeStatRepository {

    /**
     * Both methods take only subject_id and share no state, so either can run first, or both can
     * run at once.
     */
    fun loadDayCount(subject_id: String): Single<BaseBean<DayCountBean>> {
        return NetAppProvider.getRequestService2()
            .getEveryDayCount(subject_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * The result is typed as PracticeRankingBean, and this method does not sort or trim the list
     * itself.
     */
    fun loadPracticeRanking(subject_id: String): Single<BaseBean<PracticeRankingBean>> {
        return NetAppProvider.getRequestService2()
            .getStuTopicCountTop10List(subject_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
