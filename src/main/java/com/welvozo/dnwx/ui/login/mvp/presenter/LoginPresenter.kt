/*
 * Runs the login screen's network calls. Each public method checks that a view is attached, shows
 * loading, sends one request through the lazily created AppRequest and hands the subscription to
 * addSubscription. Every result first dismisses loading. A body code of 0 then sends the data or
 * message to a view method that belongs to that request, while any other code, or a thrown error,
 * ends in showError.
 */
package com.welvozo.dnwx.ui.login.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.login.contract.WxLoginContract
import com.welvozo.dnwx.ui.login.remote.AppRequest
import okhttp3.RequestBody

class LoginPresenter : BasePresenter<WxLoginContract.WxLoginView>(),
    WxLoginContract.WxLoginPresenter {

    /**
     * Created on first use, so a presenter that never sends a request never builds an AppRequest.
     */
    private val model by lazy {
        AppRequest()
    }

    override fun requestPhoneCodeLogin(requestBody: RequestBody) {
        // Runs before showLoading, so the attached-view rule is checked before any UI change or
        // request. Later reads of mRootView still stay null-safe.
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            model.getPhoneLoginInfo(requestBody).subscribe({
                // run on a null mRootView skips the whole block, so a response that arrives after
                // the view is gone neither dismisses loading nor reports anything.
                mRootView?.run {
                    dismissLoading()
                    // Only code 0 counts as success. For example, code 1 shows it.msg with code 1
                    // and never calls showWxLogin.
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    } else {
                        showWxLogin(it.data)
                    }
                }
            }, {
                mRootView?.run {
                    dismissLoading()
                    // For a thrown error the message is built from the throwable, but the code
                    // comes from code(), which is called here without it.
                    showError(ApiExceptionHandler.defaultHandler.message(it), ApiExceptionHandler.defaultHandler.code())

                }
            })
        )
    }

    override fun requestWxLogin(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            model.checkWxLoginBindPhone(requestBody).subscribe({
                mRootView?.run {
                    dismissLoading()
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    } else {
                        // A successful checkWxLoginBindPhone result goes to showWxBind, not to a
                        // login method.
                        showWxBind(it.data)
                    }
                }
            }, {
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.defaultHandler.message(it), ApiExceptionHandler.defaultHandler.code())

                }
            })
        )
    }

    override fun requestAddLoginRecord(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            model.addLoginRecord(requestBody).subscribe({
                mRootView?.run {
                    dismissLoading()
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    } else {
                        // On success only the server message is passed on, and any data in the
                        // body is unused here.
                        showNotice(it.msg)
                    }
                }
            }, {
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.defaultHandler.message(it), ApiExceptionHandler.defaultHandler.code())

                }
            })
        )
    }

    override fun requestSmsCode(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            model.sendLoginVerifyCode(requestBody).subscribe({
                mRootView?.run {
                    dismissLoading()
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    } else {
                        // A successful code request reports only it.msg through showMessage.
                        showMessage(it.msg)
                    }
                }
            }, {
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.defaultHandler.message(it), ApiExceptionHandler.defaultHandler.code())

                }
            })
        )
    }

    override fun fetchImgCode() {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            model.requestImgCode().subscribe({
                mRootView?.run {
                    dismissLoading()
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    } else {
                        showImgCode(it.data)
                    }
                }
            }, {
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.defaultHandler.message(it), ApiExceptionHandler.defaultHandler.code())

                }
            })
        )
    }

    /**
     * password and captcha may be null and are passed unchanged to requestToken, after three fixed
     * leading strings, the first being "password".
     */
    override fun login(username: String, password: String?, captcha: String?) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.requestToken("password", "AndroidClient", "YOUR_CLIENT_SECRET", username, password, captcha).subscribe({
            mRootView?.run {
                dismissLoading()
                if(it.code!=0){
                    showError(it.msg, it.code)
                }else{
                    // showLogin gets it.data from requestToken only when the code is 0.
                    showLogin(it.data)
                }
            }
        }, {
            mRootView?.run {
                dismissLoading()
                showError(ApiExceptionHandler.defaultHandler.message(it), ApiExceptionHandler.defaultHandler.code())

            }
        }))
    }

}
