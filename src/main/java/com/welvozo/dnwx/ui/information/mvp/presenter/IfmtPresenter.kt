/*
 * Fetches the unread notice count and hands the view one of three results: the server's error, a
 * mapped network error, or the data as text through showResult. A view that is no longer attached
 * receives nothing.
 */
package com.welvozo.dnwx.ui.information.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.information.contract.InformationContract
import com.welvozo.dnwx.ui.information.repository.NoticeNumRepository

/**
 * @Describe:资讯页Presenter, loads the unread message count
 */
class IfmtPresenter : BasePresenter<InformationContract.View2>(), InformationContract.Presenter {

    private val model by lazy { NoticeNumRepository() }

    override fun loadInformation() {
        checkViewAttached()
        addSubscription(model.fetchNoticeNum().subscribe({ bean ->
            mRootView?.run {
                // Any response code other than 0 counts as a failure.
                if (bean.code != 0) showError(bean.msg, bean.code) else showResult(bean.data.toString())
            }
        }, { e ->
            mRootView?.showError(ApiExceptionHandler.handleException(e), ApiExceptionHandler.errorCode)
        }))
    }
}
