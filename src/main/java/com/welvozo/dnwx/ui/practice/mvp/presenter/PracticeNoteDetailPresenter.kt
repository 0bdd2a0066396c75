/*
 * Saves practice settings by posting a caller-built RequestBody through
 * PracticeFeedbackRepository.submitPracticeFeedback and reporting to the view. Loading is
 * dismissed on both outcomes. Code 0 passes the server message to showSettingResult, and any other
 * code or a thrown error goes to showError.
 */
package com.welvozo.dnwx.ui.practice.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.practice.contract.PracticeSettingContract
import com.welvozo.dnwx.repository.PracticeFeedbackRepository
import okhttp3.RequestBody

class PracticeNoteDetailPresenter : BasePresenter<PracticeSettingContract.View2>(), PracticeSettingContract.Presenter{
    private val model: PracticeFeedbackRepository by lazy{ PracticeFeedbackRepository() }

    override fun saveSetting(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // The response is typed BaseBean<Any>, so only code and msg are read. A null mRootView at
        // callback time skips the apply block.
        addSubscription(model.submitPracticeFeedback(requestBody).subscribe(
            { t: BaseBean<Any> ->
                mRootView?.apply {
                    dismissLoading()
                    if (t.code != 0) {
                        showError(t.msg, t.code)
                    } else {
                        showSettingResult(t.msg)                //返回结果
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
