/*
 * Loads product categories for the ProductTypeView from two ProductTypeApi calls. Each call shows
 * loading, subscribes and registers its disposable. Both successes land in showProductTypes, so
 * the view cannot tell the two results apart by callback.
 */
package com.welvozo.dnwx.ui.home.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.home.contract.ProductTypeContract
import com.welvozo.dnwx.ui.home.api.ProductTypeApi
import io.reactivex.functions.Consumer

class ProductClassIfyPresenter : BasePresenter<ProductTypeContract.ProductTypeView>(), ProductTypeContract.ProductTypePresenter {
  /**
   * Created on the first request.
   */
  private val model by lazy { ProductTypeApi() }

  //获取分类数据
  override fun requestTypes() {
    checkViewAttached()
    mRootView?.showLoading()
    val disposable = model.getProductTypes()
        .subscribe(Consumer {
          mRootView?.apply {
            dismissLoading()
            if (it.code != 0) {
              showError(it.msg, it.code)
            } else {
              showProductTypes(it.data)
            }
          }
        }, Consumer {
          mRootView?.apply {
            // A failure in either request reports through the same ApiExceptionHandler path.
            dismissLoading()
            showError(ApiExceptionHandler.errorMessage(it), ApiExceptionHandler.errorCode())
          }
        })
    addSubscription(disposable)
  }

  //获取分类列表数据
  override fun requestTypeList() {
    checkViewAttached()
    mRootView?.showLoading()
    // The recommended types reuse showProductTypes, so whichever of the two requests finishes last
    // sets what the view received last.
    val disposable = model.getRecommendedProductTypes()
        .subscribe(Consumer {
          mRootView?.apply {
            dismissLoading()
            if (it.code != 0) {
              showError(it.msg, it.code)
            } else {
              showProductTypes(it.data)
            }
          }
        }, Consumer {
          mRootView?.apply {
            dismissLoading()
            showError(ApiExceptionHandler.errorMessage(it), ApiExceptionHandler.errorCode())
          }
        })
    addSubscription(disposable)
  }

}
