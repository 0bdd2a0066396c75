/*
 * Defines a product-type screen whose presenter has two argument-free requests, requestTypes and
 * requestTypeList, and whose view has only showProductTypes and showError to receive results.
 */
package com.welvozo.dnwx.ui.home.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.ProductTypeBean

interface ProductTypeContract {
    interface ProductTypeView : LoadingView {

        fun showProductTypes(types: List<ProductTypeBean>)

        fun showError(
                msg: String,
                errorCode: Int
        )
    }

    interface ProductTypePresenter : BasePresenter2<ProductTypeView> {

        fun requestTypes()

        fun requestTypeList()

    }
}
