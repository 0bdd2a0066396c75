/*
 * Serves an exam report screen from ExamRepository with three independent requests: the report for
 * a sheet, that sheet's subjects filtered by type, and the subject detail of a paper. Each shows
 * loading, subscribes to the repository observable and clears loading on both paths. It then
 * dispatches to its own view callback, so the view knows which request finished by the method it
 * receives. No request depends on another's result, and every disposable is registered with the
 * base presenter.
 */
package com.welvozo.dnwx.ui.practice.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.practice.contract.ExamReportContract
import com.welvozo.dnwx.repository.ExamRepository

/**
 *
 * @FileName:
 *          com.welvozo.dnwx.ui.practice.mvp.presenter.ExamReportPresenter
 */
class ExamReportPresenter : BasePresenter<ExamReportContract.View2>(), ExamReportContract.Presenter {
    /**
     * Created on the first request and reused by all three methods afterward.
     */
    private val model by lazy { ExamRepository() }

    override fun requestExamReport(sheet_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.loadExamReport(sheet_id)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        when(it.code) {
                            0 -> showExamReport(it.data)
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

    override fun requestExamSubjects(sheet_id: String, type: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        // The fixed leading values 1 and 999 are sent with every sheet query; only sheet_id and
        // type vary.
        val disposable = model.loadSubjectListBySheet(1, 999, sheet_id, type)
                    .subscribe({
                        mRootView?.apply {
                            dismissLoading()
                            when(it.code) {
                                0 -> showSubjectList(it.data)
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

    override fun requestExamDetail(paper_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // Uses the same fixed 1 and 999 as the sheet query but is keyed by paper_id, and success
        // data goes to showSubjectDetail rather than showSubjectList.
        val disposable = model.loadSubjectListByPaper(1, 999, paper_id)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        when(it.code) {
                            0 -> showSubjectDetail(it.data)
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
