/*
 * Loads the product course list through MyCourseModel on each call and passes it to the view,
 * showing a loading indicator while the call runs. A nonzero response code is shown as a server
 * error, and a thrown error is mapped to a message and code by ApiExceptionHandler.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.mine.contract.ProductCourseContract
import com.welvozo.dnwx.ui.mine.mvp.model.MyCourseModel

class MyCoursePresenter : BasePresenter<ProductCourseContract.View2>(),
    ProductCourseContract.Presenter {

    private val model: MyCourseModel by lazy {
        MyCourseModel()
    }

    override fun requestProductCourses() {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.fetchProductCourses()
            .subscribe({ bean ->
                mRootView?.let {
                    it.dismissLoading()
                    if (bean.code != 0){
                        it.showError(bean.msg,bean.code)
                    }else{
                       it.showProductCourses(bean.data)
                    }
                }
            },{ throwable ->
                mRootView?.let {
                    it.dismissLoading()
                    // with makes ApiExceptionHandler the receiver, so handle and errorCode are
                    // called on it. handle runs first, because Kotlin evaluates arguments from
                    // left to right.
                    with(ApiExceptionHandler){
                        it.showError(handle(throwable),errorCode())
                    }
                }
            }))
    }
}
