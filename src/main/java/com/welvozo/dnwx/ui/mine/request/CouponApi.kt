package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.CouponBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.i0

class CouponApi {

    /**
     * status, page and pageSize reach getCoupons in this order, unchanged and unchecked.
     */
    fun fetchCoupons(status: Int, page: Int, pageSize: Int): i0<BaseBean<CouponBean>> {
        return NetAppProvider.getRequestService2()
            .getCoupons(status, page, pageSize)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
