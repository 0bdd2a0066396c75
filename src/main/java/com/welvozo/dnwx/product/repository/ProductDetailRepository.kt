package com.welvozo.dnwx.product.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.easefun.polyv.livecloudclass.modules.bean.RecommendCourseBean
import com.easefun.polyv.livecloudclass.modules.net.NetPolyvProvider
import com.welvozo.dnwx.bean.CartBean
import com.welvozo.dnwx.bean.ProductDetailBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * Every method here applies SchedulerUtils.ioToMain() to the service call before returning it.
 */
class ProductDetailRepository {
    fun getProductDetail(id:String): i0<BaseBean<ProductDetailBean>> {
        return  NetAppProvider.requestService2.getProductDetail(id).a(SchedulerUtils.ioToMain())
    }

    /**
     * Unlike the other calls here, this one goes through NetPolyvProvider rather than
     * NetAppProvider.
     */
    fun getRecommendCourses(pid: String): i0<BaseBean<MutableList<RecommendCourseBean>>> {
        return  NetPolyvProvider.requestService.getRecommendCourse(pid).a(SchedulerUtils.ioToMain())
    }

    /**
     * Order, cart and favorite calls forward the caller's RequestBody unchanged and type the
     * payload as Any.
     */
    fun createOrder(requestBody: RequestBody):i0<BaseBean<Any>>{
        return NetAppProvider.requestService2.createOrder(requestBody).a(SchedulerUtils.ioToMain())
    }

    fun addToCart(requestBody: RequestBody):i0<BaseBean<Any>>{
        return NetAppProvider.requestService2.addToCart(requestBody).a(SchedulerUtils.ioToMain())
    }

    fun addFavorite(requestBody: RequestBody):i0<BaseBean<Any>>{
        return NetAppProvider.requestService2.addFavorite(requestBody).a(SchedulerUtils.ioToMain())
    }

    fun getCartList():i0<BaseBean<MutableList<CartBean>>>{
        return NetAppProvider.requestService2.getCartList().a(SchedulerUtils.ioToMain())
    }
}
