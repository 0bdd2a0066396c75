/*
 * Sends request bodies built by the caller to AnswerSubmitRepository and reports each outcome to
 * the attached view. All three submit methods show loading, post the RequestBody unchanged and
 * clear loading. On code 0 they pass the server's msg string, not any data, to a method-specific
 * callback; other codes and thrown errors go to showError. The presenter neither builds nor
 * inspects the body, so its content is set entirely by the caller.
 */
package com.welvozo.dnwx.ui.practice.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.practice.contract.PracticeSubmitContract
import com.welvozo.dnwx.repository.AnswerSubmitRepository
import okhttp3.RequestBody

/**
 *
 * @FileName:
 *          com.welvozo.dnwx.ui.practice.mvp.presenter.GradePresenter
 */
class GradePresenter : BasePresenter<PracticeSubmitContract.View2>(), PracticeSubmitContract.Presenter {
    private val model by lazy { AnswerSubmitRepository() }

    override fun submitPracticeAnswer(requestBody : RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.submitFeedback(requestBody)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        when(it.code) {
                            // Success delivers only it.msg to showPracticeResult; nothing else
                            // from the response reaches the view.
                            0 -> showPracticeResult(it.msg)
                            else -> showError(it.msg, it.code)
                        }
                    }
                }, {
                    // Errors thrown by the observable land here, and loading is still dismissed
                    // before the error is shown so the indicator does not stay up.
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.apiError(it), ApiExceptionHandler.errCode())
                    }
                })
        addSubscription(disposable)
    }

    override fun submitPracticeRecord(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // Posts through submitRecord and, on success, reports via collectSuccess with the message.
        val disposable = model.submitRecord(requestBody)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        when(it.code) {
                            0 ->  collectSuccess(it.msg)
                            else -> showError(it.msg, it.code)
                        }
                    }
                }, {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.apiError(it), ApiExceptionHandler.errCode())
                    }
                })
        addSubscription(disposable)
    }

    override fun submitPracticeCollect(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // Posts through submitAnswers and reports success via showPracticeStatus, so the callback
        // a view receives identifies which of the three submits finished.
        val disposable = model.submitAnswers(requestBody)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        when(it.code) {
                            0 ->  showPracticeStatus(it.msg)
                            else -> showError(it.msg, it.code)
                        }
                    }
                }, {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ApiExceptionHandler.apiError(it), ApiExceptionHandler.errCode())
                    }
                })
        addSubscription(disposable)
    }
}
