/*
 * Sends three course-related requests and reports each outcome to an attached view: submitting an
 * evaluation, subscribing to a course and unsubscribing from it. Every method follows the same
 * path. It builds a parameter map, converts it to a request body, shows loading and subscribes to
 * the model call. The success callback branches on the response code, and the error callback turns
 * the throwable into a message. Every view call goes through getView()?, so callbacks that arrive
 * while no view is attached do nothing.
 */
package com.easefun.polyv.cloudclassdemo.watch.bottom.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler as ExceptionHandler
import com.welletec.baselibs.utils.JsonUtils as RequestBodyUtils
import com.easefun.polyv.cloudclassdemo.watch.bottom.mvp.contract.BottomContract
import com.easefun.polyv.cloudclassdemo.watch.bottom.mvp.model.BottomModel

class BottomPresenter:
    BasePresenter<BottomContract.View2>(), BottomContract.Presenter {

    /**
     * The model is built on first use, so it is created only when the first request is sent; model
     * on the next line reads through this delegate.
     */
    private val modelDelegate = lazy { BottomModel() }
    private val model by modelDelegate

    /**
     * Grade is put into the map as an Int under the key node_grade, while the two strings go in
     * under their own names.
     */
    override fun submitEvaluation(node_id: String, node_evaluation: String, grade: Int) {
        val params = HashMap<String, Any>()
        params["node_id"] = node_id
        params["node_evaluation"] = node_evaluation
        params["node_grade"] = grade
        beforeRequest()
        // Loading is shown before subscribing, and both callbacks below call hideLoading first, so
        // either outcome ends the loading state.
        getView()?.showLoading()
        val disposable = model.submitEvaluation(RequestBodyUtils.toReqBody(params))
            .subscribe({

                getView()?.run {
                    hideLoading()
                    // Only code 0 counts as success; for example code 3 leads to showError(msg, 3)
                    // with the server's own message.
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    }else{
                        showEvaluationSuccess(it.msg)
                    }
                }
            }, {
                // Failures that carry no response code land here; the throwable is parsed into
                // text and paired with the handler's default code.
                getView()?.run {
                    hideLoading()
                    showError(
                        ExceptionHandler.parse(it),
                        ExceptionHandler.defaultCode()
                    )
                }
            })
        // The subscription is handed to the base presenter, as in the other two methods.
        addDisposable(disposable)

    }


    /**
     * Same flow as submitEvaluation, with only course_id in the body and showSubscribeSuccess on
     * code 0.
     */
    override fun subscribeCourse(course_id: String) {
        val params = HashMap<String, Any>()
        params["course_id"] = course_id
        beforeRequest()
        getView()?.showLoading()
        val disposable = model.subscribeCourse(RequestBodyUtils.toReqBody(params))
            .subscribe({

                getView()?.run {
                    hideLoading()
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    }else{
                        showSubscribeSuccess(it.msg)
                    }
                }
            }, {
                getView()?.run {
                    hideLoading()
                    showError(
                        ExceptionHandler.parse(it),
                        ExceptionHandler.defaultCode()
                    )
                }
            })
        addDisposable(disposable)
    }

    /**
     * Mirror of subscribeCourse; only the model call and showUnsubscribeSuccess differ.
     */
    override fun unsubscribeCourse(course_id: String) {
        val params = HashMap<String, Any>()
        params["course_id"] = course_id
        beforeRequest()
        getView()?.showLoading()
        val disposable = model.unsubscribeCourse(RequestBodyUtils.toReqBody(params))
            .subscribe({

                getView()?.run {
                    hideLoading()
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    }else{
                        showUnsubscribeSuccess(it.msg)
                    }
                }
            }, {
                getView()?.run {
                    hideLoading()
                    showError(
                        ExceptionHandler.parse(it),
                        ExceptionHandler.defaultCode()
                    )
                }
            })
        addDisposable(disposable)
    }

}
