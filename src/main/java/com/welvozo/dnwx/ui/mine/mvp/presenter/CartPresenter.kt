/*
 * Runs three cart requests through CartModel: load the list, move items to favourites and delete
 * items. Each method checks the view, shows loading, subscribes and registers the Disposable via
 * addSubscription. Code 0 chooses the success callback, and any other code or a thrown error goes
 * to showError. Only requestCartList passes data back, as a List<CartBean>. The methods share only
 * the lazily created model and do not call one another.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.bean.CartBean
import com.welvozo.dnwx.ui.mine.contract.CartContract
import com.welvozo.dnwx.ui.mine.mvp.model.CartModel
import io.reactivex.functions.Consumer
import okhttp3.RequestBody

/**
 * Move to favourites and delete take request bodies already built by the caller. The list request takes no
 * input.
 */
class CartPresenter : BasePresenter<CartContract.View2>(),
    CartContract.Presenter {

    /**
     * Created on the first request and reused afterwards.
     */
    private val model: CartModel by lazy { CartModel() }

    /**
     * The RequestBody reaches model.moveToFavorites untouched, so its content is whatever the
     * caller built.
     */
    override fun requestMoveToFavorites(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model
            .moveToFavorites(requestBody)
            .subscribe(
                Consumer { bean: BaseBean<Any> ->
                    mRootView?.apply {
                        // Loading is dismissed before the code is checked, so it closes on both
                        // outcomes. A null mRootView skips the whole block.
                        dismissLoading()
                        if (0 == bean.code) {
                            // No data comes back to the view here; showMovedToFavorites is called with
                            // no arguments.
                            showMovedToFavorites()
                        } else {
                            showError(bean.msg, bean.code)
                        }
                    }
                },
                Consumer { e: Throwable ->
                    mRootView?.apply {
                        dismissLoading()
                        // Arguments are evaluated left to right, so code() is read after handle(e)
                        // has run on this throwable.
                        showError(
                            ApiExceptionHandler.DEFAULT.handle(e),
                            ApiExceptionHandler.DEFAULT.code()
                        )
                    }
                }
            )
        addSubscription(disposable)
    }

    /**
     * Passes the caller's body unchanged to model.batchRemoveCart.
     */
    override fun requestDeleteCartItems(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model
            .batchRemoveCart(requestBody)
            .subscribe(
                Consumer { bean: BaseBean<Any> ->
                    mRootView?.apply {
                        dismissLoading()
                        if (0 == bean.code) {
                            // A successful delete goes straight to showCartItemsDeleted without reloading
                            // the cart list.
                            showCartItemsDeleted()
                        } else {
                            showError(bean.msg, bean.code)
                        }
                    }
                },
                Consumer { e: Throwable ->
                    mRootView?.apply {
                        dismissLoading()
                        showError(
                            ApiExceptionHandler.DEFAULT.handle(e),
                            ApiExceptionHandler.DEFAULT.code()
                        )
                    }
                }
            )
        // Registered like the other requests, so the base presenter holds this Disposable too.
        addSubscription(disposable)
    }


    /**
     * Takes no input and sends nothing built here; the model call alone decides the request.
     */
    override fun requestCartList() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model
            .getCartList()
            .subscribe(
                Consumer { bean: BaseBean<List<CartBean>> ->
                    mRootView?.apply {
                        dismissLoading()
                        if (0 == bean.code) {
                            // bean.data goes to showCartList as received, and an empty list is
                            // passed on like any other.
                            showCartList(bean.data)
                        } else {
                            showError(bean.msg, bean.code)
                        }
                    }
                },
                Consumer { e: Throwable ->
                    mRootView?.apply {
                        dismissLoading()
                        // handle(e) is evaluated before code(), following Kotlin's left-to-right
                        // argument order.
                        showError(
                            ApiExceptionHandler.DEFAULT.handle(e),
                            ApiExceptionHandler.DEFAULT.code()
                        )
                    }
                }
            )
        // Same registration as the other two requests.
        addSubscription(disposable)
    }
}
