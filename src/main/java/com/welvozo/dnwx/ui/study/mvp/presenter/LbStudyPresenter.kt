/*
 * Drives a course detail screen with three independent requests to CourseRepository: lecture
 * detail by node, the course's lecture list, and course info. Each request shows loading,
 * dismisses it on either outcome, and then hands the view either an error or the data. The methods
 * share no fields, so they can be called in any order.
 */
package com.welvozo.dnwx.ui.study.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.study.contract.CourseDetailContract
import com.welvozo.dnwx.ui.study.api.CourseRepository

class LbStudyPresenter : BasePresenter<CourseDetailContract.CourseDetailView>(),
        CourseDetailContract.CourseDetailPresenter {

    /**
     * Built lazily on the first request and shared by all three methods.
     */
    private val model: CourseRepository by lazy { CourseRepository() }

    /**
     * The response's timestamp is passed to the view together with the detail data.
     */
    override fun requestCourseDetailByNode(node_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.requestCourseDetail(node_id)
                .subscribe({ bean ->
                    mRootView?.apply {
                        dismissLoading()
                        // Only code 0 counts as success. Otherwise the server's own msg and code
                        // are shown, while transport failures take their message and code from
                        // ApiExceptionHandler.
                        if (bean.code != 0) showError(bean.msg, bean.code)
                        else showCourseDetail(bean.data, bean.timestamp)
                    }
                }, { e ->
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.handler.getErrorMessage(e), ApiExceptionHandler.handler.getErrorCode())
                    }
                })
        )
    }

    override fun requestCourseList(course_id: String) {
        // Unlike the other two requests, the course id is sent as a JSON body under "course_id"
        // instead of being passed straight to the repository.
        val map = HashMap<String, Any>()
        map["course_id"] = course_id

        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
                model.requestStudyLBCourseList(
                        JsonUtils.encoder.toRequestBody(map)
                )
                        .subscribe({ bean ->
                            mRootView?.apply {
                                dismissLoading()
                                if (bean.code != 0) showError(bean.msg, bean.code)
                                else showCourseList(bean.data)
                            }
                        }, { e ->
                            mRootView?.apply {
                                dismissLoading()
                                showError(ApiExceptionHandler.handler.getErrorMessage(e), ApiExceptionHandler.handler.getErrorCode())
                            }
                        })
        )
    }

    /**
     * Fetches the course by id and hands the result, with the response timestamp, to
     * showCourseProgress.
     */
    override fun requestCourseInfo(course_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            model.requestCourseById(course_id)
            .subscribe({ bean ->
                mRootView?.apply {
                    dismissLoading()
                    if (bean.code != 0) showError(bean.msg, bean.code)
                    else showCourseProgress(bean.data, bean.timestamp)
                }
            }, { e ->
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.handler.getErrorMessage(e), ApiExceptionHandler.handler.getErrorCode())
                }
            })
        )
    }
}
