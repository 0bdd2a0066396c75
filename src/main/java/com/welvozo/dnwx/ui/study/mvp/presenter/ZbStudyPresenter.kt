/*
 * Loads live-course details for a view through a lazily created LiveCourseRepository, using two
 * requests of one shape: check the view, show loading, subscribe, dismiss loading, then route the
 * result. Code 0 sends data to a view method. Any other code goes to showError, and so does a
 * stream error, with a message and code from ApiExceptionHandler.
 */
package com.welvozo.dnwx.ui.study.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.study.contract.ZBCourseContract
import com.welvozo.dnwx.ui.study.api.LiveCourseRepository

class ZbStudyPresenter : BasePresenter<ZBCourseContract.ZBCourseView>(), ZBCourseContract.ZBCoursePresenter {
    private val model by lazy { LiveCourseRepository() }

    /**
     * node_id is sent as a plain argument; on code 0, data and the response's timestamp go
     * together to showCourseDetail.
     */
    override fun requestCourseDetail(node_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model
                .fetchCourseDetailByNode(node_id)
                .subscribe({
                    mRootView?.run {
                        // Dismissed before the code check, so loading ends whether the response is
                        // shown or turned into an error.
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            showCourseDetail(it.data, it.timestamp)
                        }
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ApiExceptionHandler.handler.errorMessage(it), ApiExceptionHandler.handler.errorCode())
                    }
                })
        addSubscription(disposable)
    }

    override fun requestZBCourseDetail(course_id: String) {
        // course_id is wrapped in a one-key map and JSON-encoded before fetchZbCourseList, so the
        // repository gets the encoded map rather than the raw id.
        val map = HashMap<String, Any>()
        map["course_id"] = course_id
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model
                .fetchZbCourseList(JsonUtils.encoder.encode(map))
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            showZBCourseInfo(it.data)
                        }
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ApiExceptionHandler.handler.errorMessage(it), ApiExceptionHandler.handler.errorCode())
                    }
                })
        // Registers the subscription with the base presenter, as requestCourseDetail does.
        addSubscription(disposable)
    }
}
