package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.CollectInformationBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

class CollectInfoRequest {

    /**
     * page and pageSize go straight to the service as Ints with no range check here, so callers
     * must send valid values.
     */
    fun fetchCollectInformation(page: Int, pageSize: Int): i0<BaseBean<CollectInformationBean>> {
        return NetAppProvider.requestService2.getCollectInformation(page, pageSize)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitCollectInformation(body: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2._submitCollectInfo(body)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
