/*
 * Runs phone-verification steps through AccountRequest: fetchImgCode gets an image code, sendSms
 * posts phone, code and key to sendVerifyCodeToPhone, and verifyImgCode posts the phone with a
 * typed code to verifyStudentPhone. Each method shows loading, dismisses it once on a reply or an
 * error, and sends code 0 replies to its own success callback and every other reply to showError.
 * Thrown errors become a message and code through ApiExceptionHandler. Nothing here enforces an
 * order between the three calls, because each builds its own request and subscription.
 */
package com.welvozo.dnwx.ui.login.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.login.contract.ImgCodeContract
import com.welvozo.dnwx.ui.login.remote.AccountRequest

class ForgetPasswordPresenter : BasePresenter<ImgCodeContract.ImgCodeView>(), ImgCodeContract.ImgCodePresenter
{

    // Lazy, so no AccountRequest exists until the first of the three methods runs.
    private val model: AccountRequest by lazy { AccountRequest() }

    // Same three-field body as BindingPhonePresenter.login, posted through sendVerifyCodeToPhone instead.
    override fun sendSms(phone: String, code: String, key: String)
    {
        // A new map is built on each call, so values from an earlier call never carry over.
        val map = HashMap<String, Any>()
        map["phone"] = phone
        map["code"] = code
        map["key"] = key
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.sendVerifyCodeToPhone(JsonUtils.toRequestBody(map))
            .subscribe({
                           mRootView?.apply {
                               dismissLoading()
                               // a non-zero code means the server rejected the request
                               if (it.code != 0) {
                                   showError(it.msg, it.code)
                               } else {
                                   // The success text goes to showMessage here, while
                                   // verifyImgCode sends its msg to showSendResult.
                                   showMessage(it.msg)
                               }
                           }
                       }, {
                           mRootView?.apply {
                               dismissLoading()
                               // If mRootView is null when the error arrives, the safe call skips
                               // both dismissLoading and showError.
                               showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.getCode())
                           }
                       })
        addSubscription(disposable)
    }

    override fun verifyImgCode(phone: String, code: String)
    {
        val map = HashMap<String, Any>()
        map["phone"] = phone
        // The typed code is sent under verify_code rather than code as in sendSms, and no key is
        // sent.
        map["verify_code"] = code

        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.verifyStudentPhone(JsonUtils.toRequestBody(map))
            .subscribe({
                           mRootView?.apply {
                               dismissLoading()
                               if (it.code != 0) {
                                   showError(it.msg, it.code)
                               } else {
                                   // Only the server's msg is used on success, and it.data is
                                   // ignored.
                                   showSendResult(it.msg)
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

    // Same image-code request as BindingPhonePresenter.fetchImgCode, but success goes to
    // showImgCode.
    override fun fetchImgCode()
    {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.requestImgCode()
            .subscribe({
                           mRootView?.apply {
                               dismissLoading()
                               if (it.code != 0) {
                                   showError(it.msg, it.code)
                               } else {
                                   showImgCode(it.data)
                               }


                           }
                       }, {
                           mRootView?.apply {
                               dismissLoading()
                               showError(ApiExceptionHandler.handleException(it), ApiExceptionHandler.getCode())
                           }
                       })
        // addSubscription runs only after subscribe returns, so a reply delivered synchronously is
        // handled before the disposable is registered.
        addSubscription(disposable)
    }
}
