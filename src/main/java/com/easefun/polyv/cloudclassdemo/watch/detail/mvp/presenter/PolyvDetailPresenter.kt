/*
 * Loads a course's detail and its book store links through the model and hands each result to the
 * attached view. Both requests run the same way: show loading, subscribe, and dismiss loading on
 * any result. A response with code 0 passes its data to a view setter, and any other code shows
 * the server message. Stream errors become a message and code through the exception handler, and
 * every callback is null-safe on mRootView.
 */
package com.easefun.polyv.cloudclassdemo.watch.detail.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler as ExceptionHandle
import com.easefun.polyv.cloudclassdemo.watch.detail.mvp.contract.PolyvDetailContract
import com.easefun.polyv.cloudclassdemo.watch.detail.mvp.model.PolyvDetailModel
import io.reactivex.functions.Consumer

class PolyvDetailPresenter : BasePresenter<PolyvDetailContract.View>(),
    PolyvDetailContract.Presenter {
    /**
     * Created on the first request, not when the presenter is built.
     */
    private val model by lazy { PolyvDetailModel() }


    override fun getCourseDetail(node_id: String) {
        checkViewAttached()
        mRootView?.showLoading()

        val disposable = model.requestCourseDetail(node_id)
            .subscribe(Consumer {
                mRootView?.run {
                    dismissLoading()
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    } else {
                        setCourseDetail(it.data)
                    }
                }
            }, Consumer {
                mRootView?.run {
                    dismissLoading()
                    // Arguments are evaluated left to right, so errorCode is read after
                    // handleException has run on this throwable.
                    showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
            })

        addSubscription(disposable)
    }


    override fun getBookStoreLinks(another_name: String) {
        checkViewAttached()
        mRootView?.showLoading()

        val disposable = model.requestBookStoreLinks(another_name)
            .subscribe(Consumer {
                mRootView?.run {
                    dismissLoading()
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    } else {
                        setBookStoreLinks(it.data)
                    }
                }
            }, Consumer {
                mRootView?.run {
                    dismissLoading()
                    showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
            })
        addSubscription(disposable)
    }

}
