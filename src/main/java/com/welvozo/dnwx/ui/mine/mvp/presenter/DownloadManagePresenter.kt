/*
 * Loads a CourseDetailBean from one of two DownloadManageModel endpoints, one keyed by course_id
 * and the other by node_id. Both show the result through the same showCourseDetail call, so the
 * view cannot tell which request produced it. Each call shows loading and dismisses it on success
 * or failure, treats only code 0 as success, and hands its disposable to addSubscription. The
 * presenter keeps no state besides its lazily built model.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.ui.mine.contract.CourseDetailContract
import com.welvozo.dnwx.ui.mine.mvp.model.DownloadManageModel
import io.reactivex.functions.Consumer

class DownloadManagePresenter : BasePresenter<CourseDetailContract.View2>(), CourseDetailContract.Presenter {

    private val model by lazy { DownloadManageModel() }

    override fun requestCourseDetail(course_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // Uses the free-course detail endpoint, which takes the course id directly rather than in
        // a request body.
        val disposable = model.fetchFreeCourseDetail(course_id).subscribe(Consumer<BaseBean<CourseDetailBean>> { bean ->
            mRootView?.apply {
                dismissLoading()
                if (bean.code != 0) {
                    showError(bean.msg, bean.code)
                } else {
                    showCourseDetail(bean.data)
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

    /**
     * Fetches detail by node id instead of course id and sends no timestamp to the view.
     */
    override fun requestCourseProgress(node_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.fetchCourseDetail(node_id).subscribe(Consumer<BaseBean<CourseDetailBean>> { bean ->
            mRootView?.apply {
                dismissLoading()
                if (bean.code != 0) {
                    showError(bean.msg, bean.code)
                } else {
                    // Unlike requestCourseDetail's data, this result comes from fetchCourseDetail,
                    // yet it goes to the same view method.
                    showCourseDetail(bean.data)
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
}
