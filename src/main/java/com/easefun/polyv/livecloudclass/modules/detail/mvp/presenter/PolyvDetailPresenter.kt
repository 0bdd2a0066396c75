/*
 * Turns the detail screen's requests into model calls and routes each response back to the
 * attached view. Every method follows the same order: check that the view is attached, show
 * loading, subscribe to the model's Single, then dismiss loading before reporting a result or an
 * error. A response whose code is not zero counts as a failure, and its msg and code go to
 * showError. A thrown error is mapped through ApiExceptionHandler. Every subscription is handed to
 * addSubscription from the base presenter.
 */
package com.easefun.polyv.livecloudclass.modules.detail.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.easefun.polyv.livecloudclass.modules.detail.mvp.contract.PolyvDetailContract
import com.easefun.polyv.livecloudclass.modules.detail.mvp.model.PolyvDetailModel
import okhttp3.RequestBody

// Each request subscribes with a success consumer and an error consumer.
class PolyvDetailPresenter :
    BasePresenter<PolyvDetailContract.View>(),
    PolyvDetailContract.Presenter {

    /**
     * Created on the first request and then reused by every method of this presenter.
     */
    private val model: PolyvDetailModel by lazy {
        PolyvDetailModel()
    }


    /**
     * Wraps the id in a single-key map that JsonUtils encodes into the RequestBody the model
     * needs, so "42" becomes the map course_id="42" before encoding.
     */
    override fun requestCancelCollect(course_id: String) {
        val map = HashMap<String, Any>()
        map["course_id"] = course_id
        checkViewAttached()
        // Loading is shown before subscribing, so both callbacks below must call dismissLoading,
        // including the error path.
        mRootView?.showLoading()
        model.cancelCollectCourse(
            JsonUtils.encode(map)
        )
            .subscribe(
                {
                    // If the view is gone when the response arrives, mRootView is null and the
                    // whole block is skipped, dismissLoading included.
                    mRootView?.run {
                        dismissLoading()
                        // Code 0 is the only success value; any other code, such as 5, sends the
                        // server's msg and 5 to showError instead of the success callback.
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            cancelCollectSuccess(it.msg)
                        }
                    }
                },
                {
                    mRootView?.apply {
                        dismissLoading()
                        // Request or parsing failures land here; the message comes from the
                        // throwable, while errorCode is read from ApiExceptionHandler without
                        // passing the throwable.
                        showError(ApiExceptionHandler.toMessage(it), ApiExceptionHandler.errorCode())
                    }
                })
            .also {
                // The Disposable goes to the base presenter's addSubscription instead of being
                // kept in this class.
                addSubscription(it)
            }
    }

    /**
     * Same flow as requestCancelCollect, differing only in the model call and the success
     * callback.
     */
    override fun requestCollectCourse(course_id: String) {
        val map = HashMap<String, Any>()
        map["course_id"] = course_id
        checkViewAttached()
        mRootView?.showLoading()
        model.collectCourse(
            JsonUtils.encode(map)
        )
            .subscribe(
                {
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            collectSuccess(it.msg)
                        }
                    }
                },
                {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.toMessage(it), ApiExceptionHandler.errorCode())
                    }
                })
            .also {
                addSubscription(it)
            }
    }

    /**
     * Sends the raw id with no map or body. On success it calls the same getPolyvDetail view
     * callback as requestPolyvDetail, so the view cannot tell which request produced the bean.
     */
    override fun requestFreeCourseDetail(course_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        model.getFreeCourseDetail(course_id)
            .subscribe(
                {
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            getPolyvDetail(it.data)
                        }
                    }
                },
                {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.toMessage(it), ApiExceptionHandler.errorCode())
                    }
                })
            .also {
                addSubscription(it)
            }
    }

    override fun requestPolyvDetail(node_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        model.getPolyvDetail(node_id)
            .subscribe(
                {
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            getPolyvDetail(it.data)
                        }
                    }
                },
                {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.toMessage(it), ApiExceptionHandler.errorCode())
                    }
                })
            .also {
                addSubscription(it)
            }
    }

    override fun requestRecommendCourse(pid: String) {
        checkViewAttached()
        mRootView?.showLoading()
        model.getRecommendCourse(pid)
            .subscribe(
                {
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            // The list is delivered as returned, possibly empty, with no filtering
                            // or sorting here.
                            getRecommendCourse(it.data)
                        }
                    }
                },
                {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.toMessage(it), ApiExceptionHandler.errorCode())
                    }
                })
            .also {
                addSubscription(it)
            }
    }

    override fun requestBookStoreLink(another_name: String) {
        checkViewAttached()
        mRootView?.showLoading()
        model.getBookStoreLink(another_name)
            .subscribe(
                {
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            getBookStoreLink(it.data)
                        }
                    }
                },
                {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.toMessage(it), ApiExceptionHandler.errorCode())
                    }
                })
            .also {
                addSubscription(it)
            }
    }

    /**
     * The caller builds the RequestBody, so this method does not set the record's field names.
     */
    override fun requestAddLookRecord(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        model.addLookRecord(requestBody)
            .subscribe(
                {
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            // Success reports only the server message; the response data is not
                            // used.
                            addLookRecord(it.msg)
                        }
                    }
                },
                {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.toMessage(it), ApiExceptionHandler.errorCode())
                    }
                })
            .also {
                addSubscription(it)
            }
    }

    /**
     * Builds a three-key map, so ("n1", "good", 5) gives node_id=n1, node_evaluation=good and
     * node_grade=5, with the grade kept as an Int rather than a String before encoding.
     */
    override fun requestEvaluate(node_id: String, node_evaluation: String, node_grade: Int) {
        val map = HashMap<String, Any>()
        map["node_id"] = node_id
        map["node_evaluation"] = node_evaluation
        map["node_grade"] = node_grade
        checkViewAttached()
        mRootView?.showLoading()
        model.evaluateCourse(
            JsonUtils.encode(map)
        )
            .subscribe(
                {
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            // Only the message reaches the view, as with collecting and cancelling
                            // a course.
                            evaluateCourseSuccess(it.msg)
                        }
                    }
                },
                {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.toMessage(it), ApiExceptionHandler.errorCode())
                    }
                })
            .also {
                addSubscription(it)
            }
    }


}
