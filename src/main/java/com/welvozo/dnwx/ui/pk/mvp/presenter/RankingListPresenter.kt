/*
 * Fetches a PK ranking for one subject and ranking type through PkRankingModel and passes the
 * result to the attached view. Loading is shown first and dismissed on both outcomes. A response
 * with a nonzero code or a thrown error goes to showError, and only code 0 reaches showPkRanking.
 */
package com.welvozo.dnwx.ui.pk.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.pk.contract.PkRankingContract
import com.welvozo.dnwx.pk.model.PkRankingModel

class RankingListPresenter : BasePresenter<PkRankingContract.View2>() ,PkRankingContract.Presenter {
    private val model: PkRankingModel by lazy {
        PkRankingModel()
    }

    override fun requestPkRanking(subject_id: String,rankingType: Int) {
        checkViewAttached()
        // The callbacks use mRootView?. so they do nothing if the view reference is null when the
        // response arrives.
        mRootView?.showLoading()
        addSubscription(
            model.fetchPkRanking(subject_id,rankingType)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            showPkRanking(it.data)
                        }
                    }
                }, {
                    mRootView?.apply {
                        dismissLoading()
                        showError(
                            ApiExceptionHandler.getErrorMessage(it),ApiExceptionHandler.getErrorCode())

                    }
                })
        )
    }



}
