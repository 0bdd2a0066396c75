/*
 * Reads product data through NetAppProvider.requestService2 (search, types under a parent,
 * category attributes and the cart) and returns each Single composed with
 * IoMainTransformerFactory's transformer. Repository and service method names differ, so trace a
 * call by the service method rather than by the repository name.
 */
package com.welvozo.dnwx.ui.home.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.CartBean
import com.welvozo.dnwx.bean.ProductBean
import com.welvozo.dnwx.bean.ProductCategoryBean
import com.welvozo.dnwx.bean.ProductTypeBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class ProductRepository {

    fun searchProducts(requestBody: RequestBody): Single<BaseBean<ProductBean>> {
        return NetAppProvider.requestService2.getProductSearch(requestBody).compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * getProductTypes calls getProductSearchCategory, while getProductCategories below calls
     * getProductCategoryAttributes.
     */
    fun getProductTypes(parent_id: String): Single<BaseBean<List<ProductTypeBean>>> {
        return NetAppProvider.requestService2.getProductSearchCategory(parent_id)
                .compose(IoMainTransformerFactory.createTransformer())
    }

    fun getProductCategories(id: String): Single<BaseBean<List<ProductCategoryBean>>> {
        return NetAppProvider.requestService2.getProductCategoryAttributes(id)
                .compose(IoMainTransformerFactory.createTransformer())
    }

    fun getCart(): Single<BaseBean<List<CartBean>>> {
        return NetAppProvider.requestService2.getCartList()
                .compose(IoMainTransformerFactory.createTransformer())
    }
}
