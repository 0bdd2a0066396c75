/*
 * Drives the community user screen through three network calls: loading a profile, and two calls
 * that send a request body to the attention endpoints. Each method shows loading and subscribes to
 * a repository stream. On either outcome it dismisses loading, then reports a server error, a
 * thrown error or success to the view, and registers the disposable with the base presenter.
 */
package com.welvozo.dnwx.ui.community.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.bean.CommunityUserInfoBean
import com.welvozo.dnwx.ui.community.contract.UserInfoContract
import com.welvozo.dnwx.ui.community.api.CommunityUserRepository
import io.reactivex.functions.Consumer
import okhttp3.RequestBody

class CommunityUserPresenter: BasePresenter<UserInfoContract.View2>(),
    UserInfoContract.Presenter {

    /**
     * Created lazily, so the repository is built only when the first request is made.
     */
    private val model: CommunityUserRepository by lazy { CommunityUserRepository() }

    override fun requestUserInfo(userId: String?) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.loadUserInfo(userId)
            .subscribe(Consumer<BaseBean<CommunityUserInfoBean>>{ bean ->
                mRootView?.apply {
                    dismissLoading()
                    // A non-zero code, such as 1, is a server-side failure shown with the server's
                    // message, and the profile data is ignored.
                    if (bean.code != 0) {
                        showError(bean.msg, bean.code)
                    } else showUserInfo(bean.data)
                }
            },Consumer<Throwable>{ e ->
                mRootView?.apply {
                    dismissLoading()
                    // Thrown errors are turned into a message by ApiExceptionHandler, and its
                    // errorCode is read after that call returns.
                    showError(ApiExceptionHandler.handleException(e),ApiExceptionHandler.errorCode)
                }
            })
        addSubscription(disposable)
    }

    override fun updateUserInfo(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // Sends the body through cancelStudentAttention. The payload is untyped, so success
        // carries no data and only triggers hideProgress.
        val disposable = model.cancelStudentAttention(requestBody)
            .subscribe(Consumer<BaseBean<Any>>{ bean ->
                mRootView?.apply {
                    dismissLoading()
                    if (bean.code != 0) {
                        showError(bean.msg , bean.code)
                    } else
                        hideProgress()
                }
            },Consumer<Throwable>{ e ->
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.handleException(e),ApiExceptionHandler.errorCode)
                }
            })
        addSubscription(disposable)
    }

    override fun submitUserInfo(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        // Follows the same steps as updateUserInfo but goes through addStudentAttention, with
        // showProgress as the success signal. The view can tell the two calls apart by which
        // callback fires.
        val disposable = model.addStudentAttention(requestBody)
            .subscribe(Consumer<BaseBean<Any>>{ bean ->
                mRootView?.apply {
                    dismissLoading()
                    if (bean.code != 0) {
                        showError(bean.msg ,bean.code)
                    } else
                        showProgress()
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
