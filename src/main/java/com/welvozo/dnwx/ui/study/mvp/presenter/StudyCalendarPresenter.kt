/*
 * Fetches study calendar data for a month, the chapter list for a single day and the detail of one
 * chapter, and passes each result to the attached ChapterView. The two calendar requests build a
 * JSON body from the same filters: product_id and course_id are added only when non-empty, while
 * year, month and lecture_type are always sent, and day is added for the daily list. Each request
 * dismisses loading in both callbacks, routes a non-zero code or a thrown error to showError, and
 * hands its subscription to addSubscription. No state is kept between calls apart from the lazily
 * created repository.
 */
package com.welvozo.dnwx.ui.study.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.study.api.ChapterRepository
import com.welvozo.dnwx.ui.study.contract.ChapterContract

class StudyCalendarPresenter : ChapterContract.ChapterPresenter,
    BasePresenter<ChapterContract.ChapterView>() {
    private val model by lazy {
        ChapterRepository()
    }

    override fun requestCalendar(productId:String?,courseId: String?,year: Int, month: Int,lectureType:Int) {
        val map: MutableMap<String, Any> = HashMap()
        // Null or empty ids are left out of the body, not sent as empty strings, so no filter is
        // applied for them.
        if (!productId.isNullOrEmpty()) {
            map["product_id"] = productId
        }
        if (!courseId.isNullOrEmpty()) {
            map["course_id"] = courseId
        }
        // The numeric filters are sent exactly as given, with no range check or adjustment here.
        map["year"] = year
        map["month"] = month
        map["lecture_type"] = lectureType
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.requestCalendar(JsonUtils.JsonEncoder.encode(map)).subscribe({ bean ->
            mRootView?.run {
                dismissLoading()
                if (bean.code != 0) {
                    mRootView?.showError(bean.msg, bean.code)
                } else {
                    mRootView?.showCalendar(bean.data)
                }
            }
        }, { e: Throwable ->
            mRootView?.run {
                dismissLoading()
                mRootView?.showError(ApiExceptionHandler.handleException(e), ApiExceptionHandler.errorCode)
            }
        })
        addSubscription(disposable)
    }

    /**
     * Uses the same filters as requestCalendar plus day, but calls requestChapters and sends the
     * result to showChapterList.
     */
    override fun requestCalendarPaged(productId:String?,courseId: String?,year: Int, month: Int,day:Int,lectureType:Int) {
        val map: MutableMap<String, Any> = HashMap()
        if (!productId.isNullOrEmpty()) {
            map["product_id"] = productId
        }
        if (!courseId.isNullOrEmpty()) {
            map["course_id"] = courseId
        }
        map["year"] = year
        map["month"] = month
        map["day"] = day
        map["lecture_type"] = lectureType
        checkViewAttached()
        mRootView?.showLoading()
        // Only the repository call and the view callback differ from requestCalendar; the loading
        // and error handling are the same.
        val disposable = model.requestChapters(JsonUtils.JsonEncoder.encode(map)).subscribe({ bean ->
            mRootView?.run {
                dismissLoading()
                if (bean.code != 0) {
                    mRootView?.showError(bean.msg, bean.code)
                } else {
                    mRootView?.showChapterList(bean.data)
                }
            }
        }, { e: Throwable ->
            mRootView?.run {
                dismissLoading()
                mRootView?.showError(ApiExceptionHandler.handleException(e), ApiExceptionHandler.errorCode)
            }
        })
        addSubscription(disposable)
    }

    /**
     * Passes node_id straight to the repository instead of a JSON body, and on success gives
     * showChapterDetail both the data and the response timestamp.
     */
    override fun requestChapterDetail(node_id: String) {
        checkViewAttached()
        val disposable = model.requestCourseDetail(node_id).subscribe({ bean ->
            mRootView?.run {
                dismissLoading()
                if (bean.code != 0) {
                    mRootView?.showError(bean.msg, bean.code)
                } else {
                    mRootView?.showChapterDetail(bean.data, bean.timestamp)
                }
            }
        }, { e: Throwable ->
            mRootView?.run {
                dismissLoading()
                mRootView?.showError(ApiExceptionHandler.handleException(e), ApiExceptionHandler.errorCode)
            }
        })
        addSubscription(disposable)
    }
}
