/*
 * Declares the view and presenter pair for a product detail screen. The presenter loads the
 * detail, the cart list and recommended courses, and sends order, cart and favorite requests. The
 * view has a callback for each outcome, such as a cart count, an added or cancelled favorite, or
 * an error with a code.
 */
package com.welvozo.dnwx.product.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.RecommendCourseBean
import com.welvozo.dnwx.bean.ProductDetailBean
import okhttp3.RequestBody

interface ProductDetailContract {
  interface View2 : LoadingView {
    fun showCartCount(count: Int)
    fun showProductDetail(bean: ProductDetailBean,company_id : Long)
    fun  getRecommendCourse(bean: List<RecommendCourseBean>)
    fun showFavoriteAdded()

    fun hideLoading()

    fun showError(msg: String, errorCode: Int)

    fun onCartUpdated()

    fun onCancelCollectSuccess()
  }

  /**
   * Order, cart and favorite actions take a prebuilt RequestBody, so the caller assembles each
   * payload.
   */
  interface Presenter : BasePresenter2<View2> {
    fun createOrder(requestBody: RequestBody)

    fun addToCart(requestBody: RequestBody)

    fun addFavorite(requestBody: RequestBody)

    fun cancelFavorite(requestBody: RequestBody)

    fun loadProductDetail(id: String)

    fun loadCartList()

    fun requestRecommendCourse(pid : String)
  }
}
