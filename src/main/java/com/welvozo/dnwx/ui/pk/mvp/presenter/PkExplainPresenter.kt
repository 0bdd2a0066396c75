/*
 * Serves the StudentPkInfoContract view with three independent lookups: PK count, subject list and
 * student PK info, each fetched through one lazily built StudentPkModel. Every request follows the
 * same path: show loading, subscribe, and dismiss loading on either outcome. A code-0 response's
 * data then goes to the matching show method, and anything else goes to showError. Each disposable
 * is handed to addSubscription, so the base presenter holds it.
 */
package com.welvozo.dnwx.ui.pk.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.pk.contract.StudentPkInfoContract
import com.welvozo.dnwx.pk.model.StudentPkModel

class PkExplainPresenter : BasePresenter<StudentPkInfoContract.View2>(),StudentPkInfoContract.Presenter {

    private val model by lazy { StudentPkModel() }

    override fun requestPkCount(subject_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.fetchPkState(subject_id).subscribe({
            mRootView?.run {
                dismissLoading()
                // A non-zero code is a server-side failure, and its msg and code are passed
                // through unchanged.
                if (it.code != 0) showError(it.msg, it.code)
                else showPkCount(it.data)
            }
        }, {
            mRootView?.run {
                dismissLoading()
                // Errors raised by the stream are turned into a message by
                // ApiExceptionHandler.handle, and errorCode() supplies the code shown with it.
                showError(ApiExceptionHandler.handle(it), ApiExceptionHandler.errorCode())
            }
        })
        addSubscription(disposable)
    }

    override fun requestSubjectList(subject_id: String, isPk: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.fetchSubjectList(subject_id, isPk).subscribe({
            mRootView?.run {
                dismissLoading()
                if (it.code != 0) showError(it.msg, it.code)
                else showSubjectList(it.data)
            }
        }, {
            mRootView?.run {
                dismissLoading()
                showError(ApiExceptionHandler.handle(it), ApiExceptionHandler.errorCode())
            }
        })
        addSubscription(disposable)
    }

    override fun requestStudentPkInfo(subject_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.fetchStudentPkInfo(subject_id).subscribe({
            mRootView?.run {
                dismissLoading()
                if (it.code != 0) showError(it.msg, it.code)
                else showStudentPkInfo(it.data)
            }
        }, {
            mRootView?.run {
                dismissLoading()
                showError(ApiExceptionHandler.handle(it), ApiExceptionHandler.errorCode())
            }
        })
        addSubscription(disposable)
    }
}
