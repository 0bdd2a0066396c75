package com.welvozo.dnwx.pk.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.bean.EveryDayPkBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

class EveryDayPkModel {
    /**
     * ioToMain is applied once here, so presenters subscribe to the result without applying it
     * again.
     */
    fun fetchEveryDayPk(requestBody: RequestBody): i0<BaseBean<EveryDayPkBean>> {
        return NetAppProvider.requestService.requestEveryDayPk(requestBody)
                .a(SchedulerUtils.ioToMain())
    }
}
