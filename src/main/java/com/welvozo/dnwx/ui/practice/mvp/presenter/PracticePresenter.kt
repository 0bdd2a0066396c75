/*
 * Loads practice statistics for one subject through the stat repository and forwards them to the
 * ranking view. Both requests follow the same sequence: show loading, subscribe, and dismiss
 * loading on either outcome. They send data to the view when the response code is 0, and otherwise
 * report the response message and code, or a handled exception, through showError. The two
 * requests share no state besides the lazily created repository, and each subscription is
 * registered with addSubscription.
 */
package com.welvozo.dnwx.ui.practice.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.practice.contract.PracticeRankingContract
import com.welvozo.dnwx.repository.PracticeStatRepository
import io.reactivex.functions.Consumer

class PracticePresenter : BasePresenter<PracticeRankingContract.View2>(),
    PracticeRankingContract.Presenter {

    private val model by lazy { PracticeStatRepository() }

    override fun requestPracticeRanking(subject_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.loadPracticeRanking(subject_id).subscribe(Consumer {
            mRootView?.run {
                dismissLoading()
                // Only code 0 counts as success, and its payload is passed on without further
                // checks.
                if (it.code == 0) {
                    showPracticeRanking(it.data)
                } else {
                    showError(it.msg, it.code)
                }
            }
        }, Consumer {
            mRootView?.run {
                dismissLoading()
                showError(ApiExceptionHandler.handle(it), ApiExceptionHandler.errorCode)
            }
        })
        addSubscription(disposable)
    }

    override fun requestDayCount(subject_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.loadDayCount(subject_id).subscribe(Consumer {
            mRootView?.run {
                dismissLoading()
                if (it.code == 0) {
                    showDayCount(it.data)
                } else {
                    showError(it.msg, it.code)
                }
            }
        }, Consumer {
            mRootView?.run {
                dismissLoading()
                showError(ApiExceptionHandler.handle(it), ApiExceptionHandler.errorCode)
            }
        })
        addSubscription(disposable)
    }

}
