/*
 * Serves a profile screen's View2 with five independent requests to one lazily created model:
 * statistics, notice count, target reminder, user info, and an update submitted as a prebuilt
 * request body. None of them keeps state of its own. Each shows loading and subscribes; on code 0
 * it passes the data to one view method, while any other code or a thrown error reaches showError
 * with a message and code. Several calls may be in flight at once, and each result dismisses
 * loading when it arrives.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.mine.contract.LearnStatisticsContract
import com.welvozo.dnwx.ui.mine.mvp.model.MineModel
import okhttp3.RequestBody

class MinePresenter : BasePresenter<LearnStatisticsContract.View2>(), LearnStatisticsContract.Presenter {
    /**
     * The type is inferred from the initializer, and the model is built on the first request.
     */
    private val model by lazy { MineModel() }

    override fun requestLearnStatistics() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.fetchStatistics()
            .subscribe({ bean ->
                mRootView?.run {
                    dismissLoading()
                    when(bean.code){
                        0 -> showLearnStatistics(bean.data)
                        else -> showError(bean.msg, bean.code)
                    }
                }
            },{ e ->
                mRootView?.run {
                    dismissLoading()
                    // Because arguments are evaluated in order, the handler processes e before its
                    // throw code is fetched.
                    showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getThrowCode())
                }
            })
        addSubscription(disposable)
    }

    override fun requestUserInfo() {
        checkViewAttached()
        mRootView?.showLoading()
        // Only the total_unread_count field of the response data reaches the view.
        val disposable = model.fetchNoticeCount()
            .subscribe({ bean ->
                mRootView?.run {
                    dismissLoading()
                    when(bean.code){
                        0 -> showNoticeCount(bean.data.total_unread_count)
                        else -> showError(bean.msg, bean.code)
                    }
                }
            },{ e ->
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getThrowCode())
                }
            })
        addSubscription(disposable)
    }

    override fun requestTargetRemind() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.fetchTargetRemind()
            .subscribe({ bean ->
                mRootView?.run {
                    dismissLoading()
                    when(bean.code){
                        0 -> showTargetRemind(bean.data)
                        else -> showError(bean.msg, bean.code)
                    }
                }
            },{ e ->
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getThrowCode())
                }
            })
        addSubscription(disposable)
    }

    override fun requestClearCache() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.fetchUserInfo()
            .subscribe({ bean ->
                mRootView?.run {
                    // dismissLoading runs before the code is checked, so both success and error
                    // codes clear loading.
                    dismissLoading()
                    when(bean.code){
                        0 -> showUserInfo(bean.data)
                        else -> showError(bean.msg, bean.code)
                    }
                }
            },{ e ->
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getThrowCode())
                }
            })
        addSubscription(disposable)
    }

    override fun requestUpdateInfo(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // The body is built by the caller; success sends the response's msg, not its data, to
        // showAvatarUploaded.
        val disposable = model.submitUpdate(requestBody)
            .subscribe({ bean ->
                mRootView?.run {
                    dismissLoading()
                    when(bean.code){
                        0 -> showAvatarUploaded(bean.msg)
                        else -> showError(bean.msg, bean.code)
                    }
                }
            },{ e ->
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getThrowCode())
                }
            })
        addSubscription(disposable)
    }

}
