/*
 * Reads and writes the system settings and asks for app edition info, composing
 * IoMainTransformerFactory's transformer onto each Single.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.AppEditionBean
import com.welvozo.dnwx.bean.SystemSetBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class SetModel {

    /**
     * Reading returns a typed SystemSetBean, while the update below returns BaseBean<Any>.
     */
    fun fetchSystemSet(): Single<BaseBean<SystemSetBean>> {
        return NetAppProvider.requestService2.getSystemSetting()
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * The body is forwarded to systemSet as built, so every field it carries is chosen by the
     * caller.
     */
    fun updateSystemSet(body: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.systemSet(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Unlike the other calls, this one goes through requestTokenService2 rather than
     * requestService2. It takes the system type as a plain Int.
     */
    fun fetchAppEdition(systemType: Int): Single<BaseBean<AppEditionBean>> {
        // systemType is sent as a plain Int, and no range check is done here.
        return NetAppProvider.requestTokenService2.getAppEdition(systemType)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
