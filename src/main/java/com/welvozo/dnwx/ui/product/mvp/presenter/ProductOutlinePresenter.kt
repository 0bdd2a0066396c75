/*
 * Fetches a course's outline and the detail of a single outline node through
 * CourseOutlineRepository and passes them to the attached view. The two methods share only the
 * lazily created repository, so they can be called in any order. Each one shows loading, dismisses
 * it whether the call succeeds or fails, and sends nonzero codes or thrown errors to showError.
 */
package com.welvozo.dnwx.ui.product.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.product.contract.CourseOutlineContract
import com.welvozo.dnwx.product.repository.CourseOutlineRepository
import io.reactivex.functions.Consumer

/**
 * @Describe:课程大纲Presenter
 */
class ProductOutlinePresenter : BasePresenter<CourseOutlineContract.View2>(),
    CourseOutlineContract.Presenter {

    private val model by lazy { CourseOutlineRepository() }

    override fun loadOutlines(id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // The outline is requested by the course id, while loadCourseDetail takes the id of one
        // node.
        val disposable = model.getOutlines(id)
            .subscribe(Consumer { bean ->
                mRootView?.run {
                    dismissLoading()
                    if (bean.code != 0) {
                        showError(bean.msg, bean.code)
                    } else {
                        // bean.data goes to showOutlines without any change.
                        showOutlines(bean.data)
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

    override fun loadCourseDetail(nodeId: String) {
        checkViewAttached()

        mRootView?.showLoading()

        val disposable = model.getCourseDetail(nodeId)
            .subscribe(Consumer { bean ->
                mRootView?.run {
                    dismissLoading()
                    if (bean.code != 0) {
                        showError(bean.msg, bean.code)
                    } else {
                        // The response timestamp goes to the view together with the node detail.
                        showCourseDetail(bean.data, bean.timestamp)
                    }
                }
            }, Consumer { e ->
                mRootView?.run {
                    dismissLoading()
                    // Arguments evaluate left to right, so handle(e) runs before getErrorCode() is
                    // read.
                    showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getErrorCode())
                }
            })
        // The Disposable is passed to addSubscription in the same way as in loadOutlines.
        addSubscription(disposable)
    }
}
