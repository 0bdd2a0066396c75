/*
 * Fetches a course's lecture list for the study view by wrapping the course id in a JSON request
 * body and subscribing to the repository call. Loading is shown before the request and dismissed
 * on both outcomes. A non-zero response code is reported through showError instead of being
 * displayed.
 */
package com.welvozo.dnwx.ui.study.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.study.contract.StudyLBContract
import com.welvozo.dnwx.ui.study.api.StudyLBRepository

class BackChapterPresenter : BasePresenter<StudyLBContract.StudyLBView>(),
    StudyLBContract.StudyLBPresenter {

    /**
     * Created on first use, so a presenter that never loads builds no repository.
     */
    private val model: StudyLBRepository by lazy { StudyLBRepository() }

    override fun loadCourseList(course_id:String) {

        val map = HashMap<String, Any>()
        map["course_id"] = course_id

        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.requestStudyLBCourseList(JsonUtils.encoder.toRequestBody(map))
                .subscribe({ bean ->
                    mRootView?.apply {
                        dismissLoading()
                        if (bean.code != 0) showError(bean.msg, bean.code)
                        else showStudyLBCourseList(bean.data)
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
