/*
 * Fetches the student's coupons by status and page through getStudentCoupons, returning the Single
 * with IoMainTransformerFactory's transformer composed in and holding no state.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.CouponBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.Single

class CouponModel {

    /**
     * status, page and pageSize reach getStudentCoupons in this order, unchanged and unchecked.
     */
    fun fetchCoupons(status: Int, page: Int, pageSize: Int): Single<BaseBean<CouponBean>> {
        // A page arrives as a single CouponBean.
        return NetAppProvider.getRequestService2()
            .getStudentCoupons(status, page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
