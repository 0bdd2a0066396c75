/*
 * Runs the registration steps. fetchImgCode loads an image code, sendSms posts phone, code and key
 * to sendVerifyCodeToPhone, and verifySms posts phone, password and verify_code to
 * registerStudent. Each call checks the view, shows loading and goes through the lazily created
 * CodeRequest. After loading is dismissed, code 0 goes to a view method and any other code or
 * error goes to showError. No state is kept between calls, so the view must call them in order.
 */
package com.welvozo.dnwx.ui.login.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.login.contract.SmsCodeContract
import com.welvozo.dnwx.ui.login.remote.CodeRequest
import java.util.HashMap

class RegisterPresenter : BasePresenter<SmsCodeContract.SmsCodeView>(),
    SmsCodeContract.SmsCodePresenter {

    /**
     * Built on first use by any of the three requests.
     */
    private val model by lazy {
        CodeRequest()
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
                        // The image code data reaches the view only when the code is 0.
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

    override fun sendSms(phone: String, code: String, key: String) {
        // The map is filled before checkViewAttached, so it is built even when the view check
        // fails.
        val subParams1 = HashMap<String, Any>()

        subParams1["phone"] = phone
        subParams1["code"] = code
        subParams1["key"] = key
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            model.sendVerifyCodeToPhone(JsonUtils.encoder.encode(subParams1)).subscribe({
                mRootView?.run {
                    dismissLoading()
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    } else {
                        // A successful SMS request passes only it.msg to showMessage.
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

    override fun verifySms(phone: String, password: String, verify_code: String) {
        val subParams1 = HashMap<String, Any>()

        subParams1["phone"] = phone
        subParams1["password"] = password
        subParams1["verify_code"] = verify_code
        // reg_source is always the integer 1, so the JSON carries a number, not a string.
        subParams1["reg_source"] = 1
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            model.registerStudent(JsonUtils.encoder.encode(subParams1)).subscribe({
                mRootView?.run {
                    dismissLoading()
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    } else {
                        // showSmsSent receives the message of a successful registerStudent call,
                        // not of sendSms.
                        showSmsSent(it.msg)
                    }
                }
            }, {
                mRootView?.run {
                    dismissLoading()
                    // Network or parsing failures show the handler's message with the code from
                    // code().
                    showError(ApiExceptionHandler.defaultHandler.message(it), ApiExceptionHandler.defaultHandler.code())
                }
            })
        )
    }
}
