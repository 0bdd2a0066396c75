package com.welvozo.dnwx.pk.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.bean.PkRankingListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0

class PkRankingModel {
    /**
     * subject_id and type are forwarded unchanged, and nothing is checked here.
     */
    fun fetchPkRanking(subject_id: String, type: Int): i0<BaseBean<PkRankingListBean>> {
        return NetAppProvider.requestService.requestPkRanking(subject_id, type)
                .a(SchedulerUtils.ioToMain())
    }
}
