/*
 * Fetches a notice count and reports it to the attached view. Loading is shown first, then the
 * repository's stream is subscribed to, and loading is dismissed on either outcome before the
 * count or an error is shown.
 */
package com.welvozo.dnwx.ui.community.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.bean.NoticeNumBean
import com.welvozo.dnwx.ui.community.contract.NoticeNumContract
import com.welvozo.dnwx.ui.community.api.NoticeNumRepository
import io.reactivex.functions.Consumer

class CommunityPresenter: BasePresenter<NoticeNumContract.View2>(),
    NoticeNumContract.Presenter {

    /**
     * Built on first use, so the repository only exists once loadNoticeNum runs.
     */
    private val model: NoticeNumRepository by lazy { NoticeNumRepository() }

    override fun loadNoticeNum() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.loadNoticeNum()
            .subscribe(Consumer<BaseBean<NoticeNumBean>>{ bean ->
                mRootView?.apply {
                    dismissLoading()
                    // Any code other than 0 counts as failure: code 1, for example, goes to
                    // showError with the server's msg. Only 0 passes data on.
                    if (bean.code != 0) {
                        showError(bean.msg, bean.code)
                    } else showNoticeNum(bean.data)
                }
            },Consumer<Throwable>{ e ->
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.handleException(e),ApiExceptionHandler.errorCode)
                }
            })
        addSubscription(disposable)
    }
}
