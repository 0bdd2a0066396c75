/*
 * Fetches two course lists for one course id, the Zb list and the Lb list, and hands each to the
 * StudyCourseContract.View2. Both methods wrap course_id in a JSON request body for
 * DataDownloadModel, show loading, and dismiss it in both the success and error callbacks. Code 0
 * marks success. The presenter holds no state besides its lazily built model, and the two requests
 * are independent of each other.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.easefun.polyv.livecloudclass.modules.bean.StudyLBCourseListBean
import com.welvozo.dnwx.bean.StudyZBCourseListBean
import com.welvozo.dnwx.ui.mine.contract.StudyCourseContract
import com.welvozo.dnwx.ui.mine.mvp.model.DataDownloadModel
import io.reactivex.functions.Consumer

import java.util.HashMap

class DataDownloadPresenter : BasePresenter<StudyCourseContract.View2>(), StudyCourseContract.Presenter {

    private val model by lazy { DataDownloadModel() }

    override fun requestLiveCourses(course_id: String) {
        // The id travels in the request body as "course_id", not in the URL.
        val dataMap = HashMap<String, Any>()
        dataMap.put("course_id", course_id)
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.fetchStudyZbCourses(JsonUtils.mapToRequestBody(dataMap)).subscribe(Consumer<BaseBean<StudyZBCourseListBean>> { bean ->
            mRootView?.apply {
                dismissLoading()
                // A nonzero code is reported with the server's message, and the view is not given
                // any data.
                if (bean.code != 0) {
                    showError(bean.msg, bean.code)
                } else {
                    showLiveCourses(bean.data)
                }
            }
        }, Consumer<Throwable> { e ->
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getErrorCode())
            }
        })
        addSubscription(disposable)
    }

    override fun requestPlaybackCourses(course_id: String) {
        val dataMap = HashMap<String, Any>()
        dataMap.put("course_id", course_id)
        checkViewAttached()
        mRootView?.showLoading()
        // This response carries a plain list of StudyLBCourseListBean, which goes to the view
        // unchanged.
        val disposable = model.fetchStudyLbCourses(JsonUtils.mapToRequestBody(dataMap)).subscribe(Consumer<BaseBean<List<StudyLBCourseListBean>>> { bean ->
            mRootView?.apply {
                dismissLoading()
                if (bean.code != 0) {
                    showError(bean.msg, bean.code)
                } else {
                    showPlaybackCourses(bean.data)
                }
            }
        }, Consumer<Throwable> { e ->
            mRootView?.apply {
                dismissLoading()
                showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getErrorCode())
            }
        })
        // The disposable is handed to the base presenter like every other subscription in these
        // presenters.
        addSubscription(disposable)
    }
}
