/*
 * Asks for product types with no arguments and hands the view either a nullable list of
 * ProductTypeBean, which the view must be ready to receive as null, or an error.
 */
package com.welvozo.dnwx.practice.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.ProductTypeBean

interface PracticeTypeContract {
    interface Presenter : BasePresenter2<View2> {
        fun requestProductTypes()
    }

    interface View2 : LoadingView {
        fun showProductTypes(types: List<ProductTypeBean>?)

        fun showError(msg: String, errorCode: Int)
    }
}
