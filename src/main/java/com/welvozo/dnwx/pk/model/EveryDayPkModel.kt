/*
 * Submits one daily PK answer. The caller's request body goes unchanged to
 * NetAppProvider.requestService and comes back as a Single of BaseBean<EveryDayPkBean> after
 * SchedulerUtils.ioToMain().
 */
package com.welvozo.dnwx.pk.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.bean.EveryDayPkBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class EveryDayPkModel {
    fun submitSinglePkAnswer(requestBody: RequestBody): Single<BaseBean<EveryDayPkBean>> {
        return NetAppProvider.requestService.submitSinglePkAnswer(requestBody)
                .compose(SchedulerUtils.ioToMain())
    }
}
