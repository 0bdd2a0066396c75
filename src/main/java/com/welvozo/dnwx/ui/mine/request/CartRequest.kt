package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.CartBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * Fetch returns the whole cart as a list. Add and remove both take a caller-built RequestBody and
 * return untyped payloads.
 */
class CartRequest {

    fun fetchCart(): i0<BaseBean<List<CartBean>>> {
        return NetAppProvider.requestService2.getCartList()
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun removeFromCart(body: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2._deleteCart(body)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun addToCart(body: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2._addCart(body)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
