package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.TargetRemindBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * Reads and updates the target reminder through requestService2. The update returns an untyped
 * BaseBean<Any>.
 */
class TargetRemindRequest {

    fun fetchTargetRemind(): i0<BaseBean<TargetRemindBean>> {
        return NetAppProvider.requestService2.getTargetRemind()
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun updateTargetRemind(body: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2._updateTargetRemind(body)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
