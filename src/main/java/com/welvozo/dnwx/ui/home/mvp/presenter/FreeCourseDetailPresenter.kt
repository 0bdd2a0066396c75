/*
 * Presenter for a free course's detail screen. Each request method shows the view's loading state,
 * calls one CourseRepository endpoint, and routes the reply to a matching view callback. Every
 * reply callback first dismisses loading. A response code other than 0 goes to showError with the
 * server's msg and code; otherwise the payload or message goes to the view. Transport failures are
 * turned into a message and code by ApiExceptionHandler.mapper. Every disposable is passed to
 * addSubscription, and view calls go through mRootView?.run, so they are skipped if no view is
 * present when the result arrives.
 */
package com.welvozo.dnwx.ui.home.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.home.api.CourseRepository
import com.welvozo.dnwx.ui.home.contract.CourseActionContract
import okhttp3.RequestBody

class FreeCourseDetailPresenter : BasePresenter<CourseActionContract.CourseActionView>(), CourseActionContract.CourseActionPresenter{

    /**
     * Created on the first request rather than when the presenter is built, and shared by all
     * seven request methods.
     */
    private val model by lazy { CourseRepository() }


    override fun requestCourseDetail(course_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // Code 0 is the only success value. Any other code, for example 401, sends msg and 401 to
        // showError, and showCourseInfo is not called.
        val disposable = model.getFreeCourseDetail( course_id)
            .subscribe({
                mRootView?.run {
                    dismissLoading()
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    } else {
                        showCourseInfo(it.data)
                    }
                }
            }, {
                mRootView?.run {
                    dismissLoading()
                    // codeOf takes no argument, so the code shown here does not depend on the
                    // throwable; only the message comes from it.
                    showError(ApiExceptionHandler.mapper.messageOf(it), ApiExceptionHandler.mapper.codeOf())
                }
            })
        addSubscription(disposable)
    }

    /**
     * The caller builds the request body. Unlike the collect and evaluate methods, nothing is
     * encoded here.
     */
    override fun requestAddLookRecord(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.addLookRecord(requestBody)
            .subscribe({
                mRootView?.run {
                    dismissLoading()
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    } else {
                        // Only the server's msg is passed on; any data in this response is not
                        // used.
                        addLookRecord(it.msg)
                    }
                }
            }, {
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.mapper.messageOf(it), ApiExceptionHandler.mapper.codeOf())
                }
            })
        addSubscription(disposable)
    }

    /**
     * another_name is passed to getBookStoreLinks unchanged, and on success the returned data goes
     * to getBookStoreLink.
     */
    override fun requestBookStoreLink(another_name: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.getBookStoreLinks(another_name)
            .subscribe({
                mRootView?.run {
                    dismissLoading()
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    } else {
                        getBookStoreLink(it.data)
                    }
                }
            }, {
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.mapper.messageOf(it), ApiExceptionHandler.mapper.codeOf())
                }
            })
        addSubscription(disposable)
    }

    override fun requestCancelCollect(course_id: String) {
        // The id is wrapped in a one-entry map and JSON-encoded, so id "12" yields a body whose
        // only field is course_id with value "12".
        val map : MutableMap<String, Any> = HashMap()
        map["course_id"] = course_id
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.cancelCollectCourse(JsonUtils.JsonEncoder.encode(map))
            .subscribe({
                mRootView?.run {
                    dismissLoading()
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    } else {
                        cancelCollectSuccess(it.msg)
                    }
                }
            }, {
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.mapper.messageOf(it), ApiExceptionHandler.mapper.codeOf())
                }
            })
        addSubscription(disposable)
    }

    /**
     * Builds the same one-key body as requestCancelCollect and differs only in the endpoint and in
     * calling collectSuccess on success.
     */
    override fun requestCollectCourse(course_id: String) {
        val map : MutableMap<String, Any> = HashMap()
        map["course_id"] = course_id
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.collectCourse(JsonUtils.JsonEncoder.encode(map))
            .subscribe({
                mRootView?.run {
                    dismissLoading()
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    } else {
                        collectSuccess(it.msg)
                    }
                }
            }, {
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.mapper.messageOf(it), ApiExceptionHandler.mapper.codeOf())
                }
            })
        addSubscription(disposable)
    }

    override fun requestEvaluate(node_id: String, node_evaluation: String,node_grade: Int) {
        // All three fields go into one JSON body. node_grade stays an Int in a map typed Any, so
        // the encoder receives a number: node_id "5", text "good" and grade 4 give node_grade 4,
        // not "4".
        val map : MutableMap<String, Any> = HashMap()
        map["node_id"] = node_id
        map["node_evaluation"] = node_evaluation
        map["node_grade"] = node_grade
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.evaluateCourse(JsonUtils.JsonEncoder.encode(map))
            .subscribe({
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
                    showError(ApiExceptionHandler.mapper.messageOf(it), ApiExceptionHandler.mapper.codeOf())
                }
            })
        addSubscription(disposable)
    }

    /**
     * pid is passed through to getRecommendCourses, and the data of a successful reply goes to
     * getRecommendCourse.
     */
    override fun requestRecommendCourse(pid: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.getRecommendCourses(pid)
            .subscribe({
                mRootView?.run {
                    dismissLoading()
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    } else {
                        getRecommendCourse(it.data)
                    }
                }
            }, {
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.mapper.messageOf(it), ApiExceptionHandler.mapper.codeOf())
                }
            })
        addSubscription(disposable)
    }

}
