/*
 * Fetches error-practice subject data through SubjectRepository for two uses: a subject list
 * filtered by type, subject id and sort, and the subject names with their status. Both requests
 * show loading, subscribe to the repository, and dismiss loading on either outcome. Code 0 goes to
 * the view's success callback, while other codes and thrown errors go to showError.
 */
package com.welvozo.dnwx.ui.practice.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.practice.contract.PracticeSubjectContract
import com.welvozo.dnwx.repository.SubjectRepository

/**
 *
 * @FileName:
 *          com.welvozo.dnwx.ui.practice.mvp.presenter.ErrorPracticePresenter
 */
class ErrorPracticePresenter : BasePresenter<PracticeSubjectContract.View2>(), PracticeSubjectContract.Presenter {
    private val model by lazy { SubjectRepository() }

    override fun requestSubjectList(type: Int, subject_id: String, sort: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        // The leading arguments 1 and 999 are fixed here, so callers control only type, subject_id
        // and sort.
        val disposable = model.loadSubjectList(1, 999, type, subject_id, sort)
                .subscribe({
                    // If the view has detached by the time the result arrives, mRootView is null
                    // and this whole block, including dismissLoading, is skipped.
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

    override fun loadSubjects() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.loadSubjectNames()
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        when(it.code) {
                            0 -> showSubjectStatus(it.data)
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
