package com.welvozo.dnwx.ui.home.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.ProductCategoryBean
import com.welvozo.dnwx.bean.ProductList
import com.welvozo.dnwx.bean.ProductTypeBean

interface ProductContract {
    interface ProductView : LoadingView {

        fun showProducts(products: List<ProductList>)

        fun showProductTypes(products: List<ProductTypeBean>)

        fun freshEmpty()

        fun showPageIndex(index: Int)

        fun setLoadComplete()

        fun setLoadMore(bean: List<ProductList>)

        fun showError(
                msg: String,
                errorCode: Int
        )

        fun showCategories(products: List<ProductCategoryBean>)
    }

    interface ProductPresenter : BasePresenter2<ProductView> {

        /**
         * couponCode and pageNum may be null. ProductRepository.searchProducts accepts only a
         * RequestBody, so these arguments are packed into one body first.
         */
        fun requestProducts(
                pid: String,
                couponCode: String?,
                attrValueIds: ArrayList<String>,
                sort: Int,
                pageNum: Int?
        )

        /**
         * Loads the filter attributes of category id (shown by showCategories).
         */
        fun requestProductTypes(id: String)

        /**
         * Loads the child types under parent_id (shown by showProductTypes).
         */
        fun requestProductCategories(parent_id: String)

        fun requestCart()
    }
}
