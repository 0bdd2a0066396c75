/*
 * Drives a phone-number change screen through three separate server calls: fetching a captcha
 * image, sending an SMS code, and submitting the new number with its code. Each call checks the
 * view, shows loading, then subscribes to a ChangePhoneModel request, and every outcome dismisses
 * loading first. Code 0 reaches a call-specific view method, any other code goes to showError with
 * the server's msg and code, and a thrown error goes to showError with text and code from
 * ApiExceptionHandler.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.ui.mine.contract.VerifyCodeContract
import com.welvozo.dnwx.ui.mine.mvp.model.ChangePhoneModel

/**
 * 更换手机号
 */
class ChangePhonePresenter : BasePresenter<VerifyCodeContract.View2>(),
    VerifyCodeContract.Presenter {

    /**
     * Built on the first request and reused by all three calls.
     */
    private val model by lazy {
        ChangePhoneModel()
    }

    /**
     * Asks the server for a captcha and hands the ImgCodeBean in data to showImgCode.
     */
    override fun requestImgCode() {

        checkViewAttached()
        // mRootView is null-checked at each use; with no view, loading is not shown and the
        // callbacks below update nothing.
        mRootView?.showLoading()

        addSubscription(model
            .fetchCaptcha()
            .subscribe({ rst: BaseBean<ImgCodeBean> ->
                mRootView?.apply {
                    dismissLoading()
                    // Only code 0 counts as success; any other value is shown as an error using
                    // the server's msg, even if data is present.
                    if (rst.code != 0)
                        showError(rst.msg, rst.code)
                    else
                        showImgCode(rst.data)
                }

            }, { err: Throwable ->
                mRootView?.apply {
                    dismissLoading()
                    // Arguments evaluate left to right, so errorCode() is read after handle(err)
                    // has run on this throwable.
                    showError(
                        ApiExceptionHandler.instance.handle(err),
                        ApiExceptionHandler.instance.errorCode()
                    )
                }
            })
        )
    }


    /**
     * Sends phone, code and key as one JSON body through sendVerifyCodeToPhone. On success the server's msg
     * goes to showSendResult.
     */
    override fun sendSmsCode(phone: String, code: String, key: String) {
        // The map becomes the JSON request body, so its keys are the field names the server
        // receives.
        val args = hashMapOf<String, Any?>().apply {
            put("phone", phone)
            put("code", code)
            put("key", key)
        }

        checkViewAttached()
        mRootView?.showLoading()

        addSubscription(
            model
                .sendVerifyCodeToPhone(JsonUtils.encoder.encode(args))
                .subscribe({ rst: BaseBean<Any> ->
                    mRootView?.apply {
                        dismissLoading()
                        if (rst.code != 0)
                            showError(rst.msg, rst.code)
                        else
                            showSendResult(rst.msg)
                    }
                }, { err: Throwable ->
                    mRootView?.apply {
                        dismissLoading()
                        showError(
                            ApiExceptionHandler.instance.handle(err),
                            ApiExceptionHandler.instance.errorCode()
                        )
                    }
                })
        )
    }

    /**
     * Posts new_phone and verify_code through updateStudentPhone. On success the server's msg goes to
     * showVerifyResult.
     */
    override fun bindPhone(
        new_phone: String,
        verify_code: String
    ) {
        val args = hashMapOf<String, Any?>().apply {
            put("new_phone", new_phone)
            put("verify_code", verify_code)
        }

        checkViewAttached()
        mRootView?.showLoading()

        addSubscription(
            model
                .updateStudentPhone(JsonUtils.encoder.encode(args))
                .subscribe({ rst: BaseBean<Any> ->
                    mRootView?.apply {
                        dismissLoading()

                        // A code 0 reply passes only the server's msg to showVerifyResult; data is
                        // ignored.
                        if (rst.code != 0)
                            showError(rst.msg, rst.code)
                        else
                            showVerifyResult(rst.msg)
                    }

                }, { err: Throwable ->
                    mRootView?.apply {
                        dismissLoading()
                        showError(
                            ApiExceptionHandler.instance.handle(err),
                            ApiExceptionHandler.instance.errorCode()
                        )
                    }
                })
        )
    }
}
