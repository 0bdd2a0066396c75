/*
 * Backs a course-study screen with six requests that share one lazily built StudyRepository and
 * follow one pattern: verify the view, subscribe, then route the response to a view method.
 * loadData shows no loading indicator and so never calls dismissLoading. The other five show
 * loading first and dismiss it on both outcomes. Success means code 0 everywhere except
 * requestCourseStatus, which also accepts 1000 and forwards msg along with data. Stream errors go
 * through ApiExceptionHandler for a message and code, and every subscription is passed to
 * addSubscription.
 */
package com.welvozo.dnwx.ui.study.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.study.contract.CourseStudyContract
import com.welvozo.dnwx.ui.study.api.StudyRepository
import okhttp3.RequestBody

class StudyPresenter : BasePresenter<CourseStudyContract.CourseStudyView>(), CourseStudyContract.CourseStudyPresenter {
    private val model by lazy { StudyRepository() }

    /**
     * Fetches the target reminder without touching the loading state; a failure still reaches
     * showError.
     */
    override fun loadData() {
        checkViewAttached()
        val disposable = model
                .fetchTargetRemind()
                .subscribe({
                    mRootView?.run {
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            showTargetRemind(it.data)
                        }
                    }
                }, {
                    mRootView?.run {
                        // No dismissLoading here, matching the success path, since loadData never
                        // showed loading.
                        showError(ApiExceptionHandler.handler.errorMessage(it), ApiExceptionHandler.handler.errorCode())
                    }
                })
        addSubscription(disposable)
    }

    /**
     * product_id is passed straight to fetchOnLineAsk as a plain argument, not wrapped in a map as
     * in requestCourseDetailById.
     */
    override fun requestCourseStatus(product_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model
                .fetchOnLineAsk(product_id)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        // code 1000 is handled like a successful response
                        if (it.code != 0 && it.code != 1000) {
                            showError(it.msg, it.code)
                        } else {
                            // The view receives data and msg but not the code, so a 1000 response
                            // and a 0 response differ only in their msg when they reach
                            // showOnLineAskInfo.
                            showOnLineAskInfo(it.data, it.msg)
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
     * Uploads a caller-built RequestBody of study records; on success only msg is reported,
     * through showNotice.
     */
    override fun requestUploadStudyRecords(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model
                .addStudyRecordList(requestBody)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            showNotice(it.msg)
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
     * Takes no arguments; on code 0 the repository's product list goes to showStudyProducts.
     */
    override fun requestStudyProducts() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model
                .fetchStudyProducts()
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            showStudyProducts(it.data)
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

    override fun requestCourseDetailById(product_id: String) {
        // product_id is wrapped in a one-key map and JSON-encoded before it reaches
        // fetchStudyCourses, so that call gets the encoded map rather than the raw id.
        val map = HashMap<String, Any>()
        map["product_id"] = product_id
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model
                .fetchStudyCourses(JsonUtils.encoder.encode(map))
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            showStudyCourses(it.data)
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
     * Calls fetchCourseDetail with course_id, and on code 0 hands the result to
     * showCourseStudyProgress.
     */
    override fun requestOnLineAskInfo(course_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model
                .fetchCourseDetail(course_id)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            // timestamp is read from the response envelope, not from data, so the
                            // view gets the value carried by that response along with each result.
                            showCourseStudyProgress(it.data, it.timestamp)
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
}
