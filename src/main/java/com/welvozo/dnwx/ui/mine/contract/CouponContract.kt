/*
 * Declares the coupon list contract: requestCouponList takes a type and a nullable page. The view
 * receives the list, more items, a load-complete signal, an empty state or showError.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.CouponList

interface CouponContract {

    interface View2 : LoadingView {
        fun showCouponList(coupons: List<CouponList>)
        fun showError(msg: String, errorCode: Int)
        fun setLoadMore(bean: List<CouponList>)
        fun setLoadComplete()
        fun freshEmpty()
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestCouponList(type: Int, page: Int?)
    }
}
