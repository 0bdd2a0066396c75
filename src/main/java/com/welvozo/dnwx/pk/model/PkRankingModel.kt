/*
 * Fetches a PK ranking by subject id and Int type through getTopicPkGrade and returns a Single of
 * BaseBean<PkRankingListBean> shaped by SchedulerUtils.ioToMain().
 */
package com.welvozo.dnwx.pk.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.bean.PkRankingListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

class PkRankingModel {
    fun fetchPkRanking(subject_id: String, type: Int): Single<BaseBean<PkRankingListBean>> {
        return NetAppProvider.requestService.getTopicPkGrade(subject_id, type)
                .compose(SchedulerUtils.ioToMain())
    }
}
