/*
 * Groups four cart requests in a class with no fields; each method reads
 * NetAppProvider.requestService2 at call time and returns its Single after composing
 * IoMainTransformerFactory's transformer, so callers subscribe to the composed result rather than
 * the raw service call.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.CartBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * Fetch returns the whole cart as a list. Move to favourites, remove and add take a caller-built RequestBody and
 * return untyped payloads.
 */
class CartModel {

    fun getCartList(): Single<BaseBean<List<CartBean>>> {
        return NetAppProvider.requestService2.getCartList()
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun moveToFavorites(body: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.moveToFavorites(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Which items are removed is decided entirely by the caller's body.
     */
    fun batchRemoveCart(body: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.batchRemoveCart(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun addToCart(body: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.addToCart(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
