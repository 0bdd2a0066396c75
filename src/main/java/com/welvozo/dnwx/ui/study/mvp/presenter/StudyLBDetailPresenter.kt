/*
 * Drives a study-detail screen through four requests that share one lazily built
 * LookRecordRepository and follow one pattern: check the view, show loading, subscribe to a
 * repository call, then dismiss loading and route the response. A response with code 0 goes to a
 * view method chosen for that request. Any other code goes to showError with the server's msg and
 * code. A stream error goes to showError with a message and code from ApiExceptionHandler. Each
 * subscription is handed to addSubscription once it is created.
 */
package com.welvozo.dnwx.ui.study.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.study.contract.LookRecordContract
import com.welvozo.dnwx.ui.study.api.LookRecordRepository
import okhttp3.RequestBody

class StudyLBDetailPresenter : BasePresenter<LookRecordContract.LookRecordView>(), LookRecordContract.LookRecordPresenter {
    /**
     * Built on the first call to any request method, then reused by all four for the presenter's
     * lifetime.
     */
    private val model by lazy { LookRecordRepository() }

    /**
     * Wraps course_id in a one-key map under "course_id" and JSON-encodes it with JsonUtils, so
     * the repository receives the encoded map rather than the raw id.
     */
    override fun requestZBCourse(course_id: String) {
        val map = HashMap<String, Any>()
        map["course_id"] = course_id

        // Runs before showLoading, so the view check comes ahead of any UI call.
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model
                .requestZBCourse(JsonUtils.encoder.encode(map))
                .subscribe({
                    // mRootView is read again inside the callback with ?., so a response that
                    // arrives when it is null reaches no view method.
                    mRootView?.run {
                        dismissLoading()
                        // Only code 0 counts as success here; a response with any other code, say
                        // 401, passes its msg and that code straight to showError.
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            showZBCourse(it.data)
                        }
                    }
                }, {
                    mRootView?.run {
                        // Loading is dismissed on both the success and the failure path, because
                        // showLoading ran before the call on either outcome.
                        dismissLoading()
                        showError(ApiExceptionHandler.handler.errorMessage(it), ApiExceptionHandler.handler.errorCode())
                    }
                })
        addSubscription(disposable)
    }

    /**
     * Sends the caller's prebuilt RequestBody as is; on code 0 only the server's msg reaches the
     * view, through showRecordMessage.
     */
    override fun requestSetStudyTarget(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model
                .setStudyTarget(requestBody)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            showRecordMessage(it.msg)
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

    /**
     * Same flow as requestSetStudyTarget, but on success msg goes to the view's addLookRecord
     * callback.
     */
    override fun requestAddLookRecord(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model
                .addLookRecord(requestBody)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            addLookRecord(it.msg)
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

    /**
     * Packs three fields into one map before encoding; node_grade is stored as an Int value, not
     * as text.
     */
    override fun requestEvaluate(node_id: String, node_evaluation: String, node_grade: Int) {
        val map = HashMap<String, Any>()
        map["node_id"] = node_id
        map["node_evaluation"] = node_evaluation
        map["node_grade"] = node_grade

        checkViewAttached()
        mRootView?.showLoading()
        val  disposable = model
                .evaluateDirectoryNode(JsonUtils.encoder.encode(map))
                .subscribe ({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            evaluateCourseSuccess(it.msg)
                        }
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ApiExceptionHandler.handler.errorMessage(it), ApiExceptionHandler.handler.errorCode())
                    }
                })
        // Registers this subscription with the base presenter, as every request method here does
        // once subscribe returns.
        addSubscription(disposable)
    }
}
