/*
 * Gathers the network calls for the product detail screen, and each one returns a Single with
 * SchedulerUtils.ioToMain() applied. Detail, order, cart and favorite calls go to the app service,
 * while recommended courses come from the Polyv provider's service. No method keeps state, so
 * calls can be made in any order.
 */
package com.welvozo.dnwx.product.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.easefun.polyv.livecloudclass.modules.bean.RecommendCourseBean
import com.easefun.polyv.livecloudclass.modules.net.NetPolyvProvider
import com.welvozo.dnwx.bean.CartBean
import com.welvozo.dnwx.bean.ProductDetailBean
import com.welvozo.dnwx.bean.SubmitOrderBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class ProductDetailRepository {
    /**
     * Forwards the product id unchanged, and the detail arrives inside a BaseBean wrapper.
     */
    fun getProductDetail(id:String): Single<BaseBean<ProductDetailBean>> {
        return  NetAppProvider.requestService2.getProductInfo(id).compose(SchedulerUtils.ioToMain())
    }

    /**
     * The only call here routed through NetPolyvProvider; pid is forwarded unchanged and the
     * result is a list of RecommendCourseBean.
     */
    fun getRecommendCourses(pid: String): Single<BaseBean<List<RecommendCourseBean>>> {
        return  NetPolyvProvider.requestService.getRecommendCourse(pid).compose(SchedulerUtils.ioToMain())
    }

    /**
     * Order, cart and favorite calls forward the caller's RequestBody unchanged; only the order
     * call types its payload.
     */
    fun createOrder(requestBody: RequestBody):Single<BaseBean<SubmitOrderBean>>{
        return NetAppProvider.requestService2.submitOrder(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * Like addFavorite and cancelFavorite, the result is typed BaseBean<Any>, so only the
     * wrapper's own fields carry meaning.
     */
    fun addToCart(requestBody: RequestBody):Single<BaseBean<Any>>{
        return NetAppProvider.requestService2.addToCart(requestBody).compose(SchedulerUtils.ioToMain())
    }

    fun addFavorite(requestBody: RequestBody):Single<BaseBean<Any>>{
        return NetAppProvider.requestService2.collectProduct(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * Calls the batch cancel endpoint with the body as its only input, so the body alone must
     * identify which favorites to cancel.
     */
    fun cancelFavorite(requestBody: RequestBody):Single<BaseBean<Any>>{
        return NetAppProvider.requestService2.batchCancelCollectProduct(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * Takes no arguments, so which cart is returned rests with the service and not with anything
     * passed in.
     */
    fun getCartList():Single<BaseBean<List<CartBean>>>{
        return NetAppProvider.requestService2.getCartList().compose(SchedulerUtils.ioToMain())
    }
}
