/*
 * Loads a student's PK info for one subject through a lazily built SubjectPkModel and passes it to
 * the attached view, showing loading until the response or error arrives.
 */
package com.welvozo.dnwx.ui.pk.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.pk.contract.SubjectPkContract
import com.welvozo.dnwx.pk.model.SubjectPkModel

class PracticePkHomePresenter : BasePresenter<SubjectPkContract.View2>(),SubjectPkContract.Presenter {

    private val model by lazy { SubjectPkModel()  }

    override fun requestStudentPkInfo(subject_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.fetchStudentPkInfo(subject_id).subscribe({
            mRootView?.run {
                dismissLoading()
                // Only code 0 reaches showStudentPkInfo; other codes and stream errors both end in
                // showError after loading is dismissed.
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
