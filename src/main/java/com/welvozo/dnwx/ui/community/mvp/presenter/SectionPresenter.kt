/*
 * Fetches one plate by plate_id from PlateRepository and shows it through showSection, with
 * loading shown while the request runs and nonzero codes or thrown errors sent to showError.
 */
package com.welvozo.dnwx.ui.community.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.community.contract.SectionDetailContract
import com.welvozo.dnwx.ui.community.api.PlateRepository

class SectionPresenter : BasePresenter<SectionDetailContract.View2>(), SectionDetailContract.Presenter {


    /**
     * Built lazily on the first requestSection call and reused after that.
     */
    private val model: PlateRepository by lazy { PlateRepository() }

    override fun requestSection(plate_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.fetchPlate(plate_id)
            .subscribe(
                {
                    mRootView?.dismissLoading()
                    // Only code 0 counts as success; any other code shows the server's own msg.
                    if (it.code != 0) {
                        mRootView?.showError(it.msg, it.code)
                    } else {
                        mRootView?.showSection(it.data)
                    }
                },
                { _error ->
                    mRootView?.dismissLoading()
                    mRootView?.showError(ApiExceptionHandler.message(_error), ApiExceptionHandler.code())
                }
            )
        )
    }


}
