/*
 * Runs the network calls behind the product detail view through ProductDetailRepository: the
 * detail, the cart count, adding and cancelling a favorite, creating an order, adding to the cart
 * and recommended courses. Each method follows the same steps. It checks that a view is attached,
 * shows loading, subscribes, and dismisses loading on every outcome. A zero code then goes to a
 * view callback, and other codes or thrown errors go to showError, except where noted below. Each
 * Disposable is passed to addSubscription. The class keeps no state besides the repository, so the
 * calls do not depend on each other.
 */
package com.welvozo.dnwx.ui.product.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.product.contract.ProductDetailContract
import com.welvozo.dnwx.product.repository.ProductDetailRepository
import io.reactivex.functions.Consumer
import okhttp3.RequestBody

/**
 * @Describe:产品详情Presenter
 */
class ProductDetailPresenter : BasePresenter<ProductDetailContract.View2>(),
    ProductDetailContract.Presenter {

    /**
     * Created on first use and shared by every call below.
     */
    private val model by lazy { ProductDetailRepository() }

    override fun loadProductDetail(id: String) {
        // The view is checked before the request is made. The callbacks still go through
        // mRootView?.run, so no callback reaches the view if mRootView is null when the response
        // arrives.
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.getProductDetail(id)
            .subscribe(Consumer { bean ->
                mRootView?.run {
                    dismissLoading()
                    if (bean.code != 0) {
                        showError(bean.msg, bean.code)
                    } else {
                        // The response timestamp is passed to the view along with the detail data.
                        showProductDetail(bean.data, bean.timestamp)
                    }
                }
            }, Consumer { e ->
                mRootView?.run {
                    dismissLoading()
                    // Kotlin evaluates arguments left to right, so handle(e) runs before
                    // getErrorCode() is read.
                    showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getErrorCode())
                }
            })
        addSubscription(disposable)
    }

    override fun loadCartList() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.getCartList()
            .subscribe(Consumer { bean ->
                mRootView?.run {
                    dismissLoading()
                    if (bean.code != 0) {
                        showError(bean.msg, bean.code)
                    } else {
                        // Only the number of entries in bean.data is passed on. The cart items
                        // themselves are not shown here.
                        showCartCount(bean.data.size)
                    }
                }
            }, Consumer { e ->
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getErrorCode())
                }
            })
        addSubscription(disposable)
    }

    override fun addFavorite(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.addFavorite(requestBody)
            .subscribe(Consumer { bean ->
                mRootView?.run {
                    dismissLoading()
                    if (bean.code != 0) {
                        showError(bean.msg, bean.code)
                    } else {
                        // Success is reported through showFavoriteAdded, and the response body is not
                        // used.
                        showFavoriteAdded()
                    }
                }
            }, Consumer { e ->
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getErrorCode())
                }
            })
        addSubscription(disposable)
    }

    override fun cancelFavorite(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.cancelFavorite(requestBody)
            .subscribe(Consumer { bean ->
                mRootView?.run {
                    dismissLoading()
                    if (bean.code != 0) {
                        showError(bean.msg, bean.code)
                    } else {
                        // Removal of the favorite is reported through onCancelCollectSuccess,
                        // which pairs with showFavoriteAdded in addFavorite.
                        onCancelCollectSuccess()
                    }
                }
            }, Consumer { e ->
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getErrorCode())
                }
            })
        addSubscription(disposable)
    }

    override fun createOrder(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.createOrder(requestBody)
            .subscribe(Consumer { bean ->
                mRootView?.run {
                    dismissLoading()
                    // Here a nonzero code calls hideLoading instead of showError, so bean.msg is
                    // not shown. A zero code goes to onCartUpdated.
                    if (bean.code != 0) {
                        hideLoading()
                    } else {
                        onCartUpdated()
                    }
                }
            }, Consumer { e ->
                mRootView?.run {
                    dismissLoading()
                    // Thrown errors still go to showError, as in the other methods.
                    showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getErrorCode())
                }
            })
        addSubscription(disposable)
    }

    override fun addToCart(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.addToCart(requestBody)
            .subscribe(Consumer { bean ->
                mRootView?.run {
                    dismissLoading()
                    if (bean.code != 0) {
                        showError(bean.msg, bean.code)
                    } else {
                        // On a zero code the only view call after dismissLoading is hideLoading.
                        // The response data is not read.
                        hideLoading()
                    }
                }
            }, Consumer { e ->
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getErrorCode())
                }
            })
        addSubscription(disposable)
    }

    override fun requestRecommendCourse(pid: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.getRecommendCourses(pid)
            .subscribe(Consumer { bean ->
                mRootView?.run {
                    dismissLoading()
                    if (bean.code != 0) {
                        showError(bean.msg, bean.code)
                    } else {
                        // The recommended courses in bean.data go to the view's getRecommendCourse
                        // callback.
                        getRecommendCourse(bean.data)
                    }
                }
            }, Consumer { e ->
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getErrorCode())
                }
            })
        addSubscription(disposable)
    }

}
