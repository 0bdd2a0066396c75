package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.MyFeedBackBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.i0

class MyFeedbackApi {

    /**
     * page and pageSize reach getMyFeedbacks unchanged; the result is one MyFeedBackBean, not a
     * list.
     */
    fun fetchMyFeedbacks(page: Int, pageSize: Int): i0<BaseBean<MyFeedBackBean>> {
        return NetAppProvider.getRequestService2()
            .getMyFeedbacks(page, pageSize)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
