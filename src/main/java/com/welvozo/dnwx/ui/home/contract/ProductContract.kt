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
         * categoryId and pageSize may be null and page may not. ProductRepository.searchProducts
         * accepts only a RequestBody, so these arguments must be packed into one body first.
         */
        fun requestProducts(
                keyword: String,
                categoryId: String?,
                tags: ArrayList<String>,
                page: Int,
                pageSize: Int?
        )

        /**
         * This takes a parent_id. ProductTypePresenter's type requests take no arguments.
         */
        fun requestProductTypes(parent_id: String)

        fun requestProductCategories(id: String)

        fun requestCart()
    }
}
