/*
 * Presenter that loads the product type list on each requestProductTypes call. It shows loading,
 * subscribes to loadProductTypes, and hands the data to showProductTypes on success; a nonzero
 * code or a thrown error goes to showError.
 */
package com.welvozo.dnwx.ui.practice.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.practice.contract.PracticeTypeContract
import com.welvozo.dnwx.repository.ProductTypeRepository

class PracticeClassifyPresenter: BasePresenter<PracticeTypeContract.View2>(), PracticeTypeContract.Presenter{

    private val model by lazy { ProductTypeRepository() }

    override fun requestProductTypes() {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.loadProductTypes()
            .subscribe(
                { t->
                    mRootView?.run {
                        dismissLoading()
                        // A response can arrive normally yet carry a nonzero code, and that case
                        // reports the server's msg and code instead of data.
                        if (t.code!= 0){
                            showError(t.msg, t.code)
                        }else{
                            showProductTypes(t.data)
                        }
                    }
                },
                {
                    mRootView?.run {
                        dismissLoading()
                        showError(ApiExceptionHandler.getApiException(it), ApiExceptionHandler.getCode())
                    }
                }
            ))
    }
}
