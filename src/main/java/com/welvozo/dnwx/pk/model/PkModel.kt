/*
 * Groups three PK network calls. Each one passes from NetAppProvider.requestService through
 * SchedulerUtils.ioToMain() to a Single that the caller subscribes to. The class keeps no state,
 * so the calls can be made in any order.
 */
package com.welvozo.dnwx.pk.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.bean.PkResultBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class PkModel {
    fun fetchPkResult(pk_id: String): Single<BaseBean<PkResultBean>> {
        return NetAppProvider.requestService.getPkResult(pk_id)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Arguments reach getErrorTopicAnalysisPageList in the order page, pageSize, sheet_id, type,
     * which differs from nothing else here; keep that order if either signature changes.
     */
    fun fetchErrorTopicAnalysis(page: Int, pageSize: Int, sheet_id: String, type: Int): Single<BaseBean<SubjectListBean>> {
        return NetAppProvider.requestService.getErrorTopicAnalysisPageList(page, pageSize, sheet_id, type)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The payload is a bare Int inside BaseBean, not a bean.
     */
    fun sharePkGetEnergy(requestBody: RequestBody): Single<BaseBean<Int>> {
        return NetAppProvider.requestService.sharePkGetEnergy(requestBody)
                .compose(SchedulerUtils.ioToMain())
    }
}
