/*
 * Loads an assessment report for one subject id through AssessReportRepository and pushes the
 * outcome to the attached view. A loading indicator is shown first and dismissed on both success
 * and error, then the view gets either the report data or an error message with code, and the
 * subscription is registered with the base presenter.
 */
package com.welvozo.dnwx.ui.practice.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.practice.contract.AssessReportContract
import com.welvozo.dnwx.repository.AssessReportRepository

/**
 *
 * @FileName:
 *          com.welvozo.dnwx.ui.practice.mvp.presenter.AssessReportPresenter
 */
class AssessReportPresenter : BasePresenter<AssessReportContract.View2>(), AssessReportContract.Presenter {
    private val model by lazy { AssessReportRepository() }

    override fun requestAssessReport(subject_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.loadAssessReport(subject_id)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        // A response code of 0 is the only success case; any other code goes to
                        // showError with the server's msg and code.
                        when(it.code) {
                            0 -> showAssessReport(it.data)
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
