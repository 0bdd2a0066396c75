package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.AppEditionBean
import com.welvozo.dnwx.bean.SystemSetBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

class SystemSetRequest {

    /**
     * Reading returns a typed SystemSetBean, while the update below returns BaseBean<Any>.
     */
    fun fetchSystemSet(): i0<BaseBean<SystemSetBean>> {
        return NetAppProvider.requestService2.getSysSetting()
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun updateSystemSet(body: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2._submitSysSetting(body)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Unlike the other calls, this one goes through requestTokenService2 rather than
     * requestService2. It takes the system type as a plain Int.
     */
    fun fetchAppEdition(systemType: Int): i0<BaseBean<AppEditionBean>> {
        return NetAppProvider.requestTokenService2.getAppEdition(systemType)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
