/*
 * Sends practice mistake requests, each carrying a caller-built okhttp RequestBody, through
 * PracticeSubmitRepository and reports the outcome on the attached view. All five methods share
 * one shape: check the view, show loading, subscribe, dismiss loading, then route code 0 to a
 * success callback and other codes or errors to showError. Methods differ only in the repository
 * call and the view callback. Four of them pass t.msg on success, and requestMistakeDelete passes
 * t.data.
 */
package com.welvozo.dnwx.ui.practice.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.practice.contract.PracticeMistakeContract
import com.welvozo.dnwx.repository.PracticeSubmitRepository
import okhttp3.RequestBody

class PracticeExamPresenter : BasePresenter<PracticeMistakeContract.View2>(), PracticeMistakeContract.Presenter{
    /**
     * The repository is created on the first request and shared by all five methods.
     */
    private val model: PracticeSubmitRepository by lazy{ PracticeSubmitRepository() }

    override fun requestMistakeCount(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // requestMistakeCount and requestMistakeDelete both use submitPracticeTextRequest with the
        // given body. Only the success callback they call tells them apart.
        addSubscription(model.submitPracticeTextRequest(requestBody).subscribe(
            {t->
                mRootView?.apply {
                    dismissLoading()
                    if (t.code != 0){
                        showError(t.msg, t.code)
                    }else{
                        // Only the message text reaches the view on success. Any data in the
                        // response is not passed on.
                        showMistakeStatus(t.msg)
                    }
                }
            },
            {throwable ->
                mRootView?.apply {
                    dismissLoading()
                    // Kotlin evaluates arguments left to right, so errorCode is read only after
                    // handleException has returned the message for this throwable.
                    showError(ApiExceptionHandler.handleException(throwable), ApiExceptionHandler.errorCode)
                }
            }
        ))
    }

    override fun requestMistakeDelete(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.submitPracticeTextRequest(requestBody).subscribe(
            {t ->
                mRootView?.apply {
                    dismissLoading()
                    if (t.code != 0){
                        showError(t.msg, t.code)
                    }else{
                        // Unlike the other four methods, success here hands the response data, not
                        // its message, to the view.
                        showMistakeDeleted(t.data)
                    }
                }
            },
            {throwable ->
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.handleException(throwable), ApiExceptionHandler.errorCode)
                }
            }
        ))
    }

    override fun requestMistakeAdd(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // Each of the last three methods uses its own repository call: submitPracticeSheet here,
        // then submitPracticeRecord and submitPracticeAnswer below.
        addSubscription(model.submitPracticeSheet(requestBody).subscribe(
            {t ->
                mRootView?.apply {
                    dismissLoading()
                    if (t.code != 0){
                        showError(t.msg, t.code)
                    }else{
                        showMistakeResult(t.msg)
                    }
                }
            },
            {throwable ->
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.handleException(throwable), ApiExceptionHandler.errorCode)
                }
            }
        ))
    }

    override fun requestMistakeDetail(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.submitPracticeRecord(requestBody).subscribe(
            {t ->
                mRootView?.apply {
                    dismissLoading()
                    if (t.code != 0){
                        showError(t.msg, t.code)
                    }else{
                        // A successful submitPracticeRecord is reported through collectSuccess,
                        // not through one of the showMistake callbacks.
                        collectSuccess(t.msg)
                    }
                }
            },
            {throwable ->
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.handleException(throwable), ApiExceptionHandler.errorCode)
                }
            }
        ))
    }

    override fun requestMistakeUpdate(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.submitPracticeAnswer(requestBody).subscribe(
            {t ->
                mRootView?.apply {
                    dismissLoading()
                    if (t.code != 0){
                        showError(t.msg, t.code)
                    }else{
                        showMistakeInfo(t.msg)
                    }
                }
            },
            {throwable ->
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.handleException(throwable), ApiExceptionHandler.errorCode)
                }
            }
        ))

    }
}
