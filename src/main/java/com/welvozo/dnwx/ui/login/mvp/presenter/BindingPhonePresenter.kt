/*
 * Drives the phone-binding screen through LoginRequest: fetchImgCode gets an image code, login
 * posts phone, code and key to sendLoginVerifyCode, and submitBody passes a caller-built body to
 * wxLoginBindPhone. The three methods share one shape: show loading, subscribe to a single
 * request, and on a reply or an error dismiss loading once before reporting to the view. A reply
 * with code 0 goes to a method-specific success callback and any other code to showError with the
 * server's msg. A thrown error reaches showError with text and code from ApiExceptionHandler, and
 * each subscription is passed to addSubscription.
 */
package com.welvozo.dnwx.ui.login.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.login.contract.LoginContract
import com.welvozo.dnwx.ui.login.remote.LoginRequest
import okhttp3.RequestBody

class BindingPhonePresenter : BasePresenter<LoginContract.LoginView>(), LoginContract.LoginPresenter
{

    // Built lazily on first use and then shared by all three requests.
    private val model: LoginRequest by lazy { LoginRequest() }


    override fun fetchImgCode()
    {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.requestImgCode()
            .subscribe({
                           // mRootView is read again when the reply arrives, so if it is null by
                           // then the result is dropped without any message.
                           mRootView?.apply {
                               dismissLoading()
                               // a non-zero code means the server rejected the request
                               if (it.code != 0) {
                                   showError(it.msg, it.code)
                               } else {
                                   showImgCode(it.data)
                               }


                           }
                       }, {
                           mRootView?.apply {
                               dismissLoading()
                               // handleException runs before getCode is read, because Kotlin
                               // evaluates arguments left to right, so the code shown is whatever
                               // the handler holds after this error.
                               showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.getCode())
                           }
                       })
        addSubscription(disposable)
    }


    override fun login(phone: String, code: String, key: String)
    {
        // The same phone, code and key fields are sent by ForgetPasswordPresenter.sendSms, but
        // here to sendLoginVerifyCode.
        val map = HashMap<String, Any>()
        // These keys name the fields of the body that JsonUtils.toRequestBody builds from the map.
        map["phone"] = phone
        map["code"] = code
        map["key"] = key
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.sendLoginVerifyCode(JsonUtils.toRequestBody(map))
            .subscribe({
                           mRootView?.apply {
                               dismissLoading()
                               if (it.code != 0) {
                                   showError(it.msg, it.code)
                               } else {
                                   // Success shows only the server's msg, and it.data is not used.
                                   showMessage(it.msg)
                               }
                           }
                       }, {
                           mRootView?.apply {
                               dismissLoading()
                               showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.getCode())
                           }
                       })
        addSubscription(disposable)
    }

    // The body is sent exactly as given, and this method adds no fields of its own.
    override fun submitBody(requestBody: RequestBody)
    {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.wxLoginBindPhone(requestBody)
            .subscribe({
                           mRootView?.apply {
                               dismissLoading()
                               if (it.code != 0) {
                                   showError(it.msg, it.code)
                               } else {
                                   // Unlike login, success here passes it.data on through
                                   // showWxLogin.
                                   showWxLogin(it.data)
                               }
                           }
                       }, {
                           mRootView?.apply {
                               dismissLoading()
                               showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.getCode())
                           }
                       })
        addSubscription(disposable)
    }
}
