/*
 * Runs the identity verification requests: it fetches an image code, sends a verification code by
 * phone or email, and confirms the phone or email with the code the user received. Every method
 * follows one pattern: check that the view is attached, show loading and subscribe to an
 * ImageCodeApi call. When the result arrives, loading is dismissed, a nonzero response code or a
 * thrown error goes to showError, and success goes to a dedicated view callback. Request bodies
 * are built as string-keyed maps and encoded to JSON with JsonUtils. The only field is the API
 * object, so no state carries between calls and the order of steps is left to the view.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.mine.contract.ImageCodeContract
import com.welvozo.dnwx.ui.mine.request.ImageCodeApi

class IdentityVerificationPresenter : BasePresenter<ImageCodeContract.View2>(), ImageCodeContract.Presenter {
    /**
     * Created lazily on the first request and shared by all five calls.
     */
    private val model: ImageCodeApi by lazy { ImageCodeApi() }
    override fun requestImageCode() {
        checkViewAttached()
        mRootView?.showLoading()

        val disposable =
            model.fetchImageCode()
                .subscribe({
                    mRootView?.run {
                        this.dismissLoading()
                        // A response that arrives without error can still carry a nonzero code;
                        // that counts as failure and its msg and code are shown as they are, so
                        // only code 0 reaches showImageCode.
                        if (it.code != 0) {
                            mRootView?.showError(it.msg, it.code)
                        } else {
                            // it.data is passed to the view untouched; the presenter reads none of
                            // its fields.
                            showImageCode(it.data)
                        }
                    }

                }
                    , {
                        mRootView?.run {
                            this.dismissLoading()
                            showError(ApiExceptionHandler.getMessage(it), ApiExceptionHandler.getCode())
                        }
                    })
        addSubscription(disposable)
    }

    override fun requestVerifyEmail(verify_code: String) {
        // The body map is built before checkViewAttached, but nothing is sent until after the view
        // check and showLoading.
        val map = hashMapOf<String, Any?>()
        map.put("verify_code", verify_code)

        checkViewAttached()
        mRootView?.showLoading()

        val disposable =
            model.verifyStudentEmail(
                JsonUtils.encoder.encode(map)
            )
                .subscribe({
                    mRootView?.run {
                        this.dismissLoading()
                        if (it.code != 0) {
                            mRootView?.showError(it.msg, it.code)
                        } else {
                            showEmailVerified(it.msg)
                        }
                    }

                }
                    , {
                        mRootView?.run {
                            this.dismissLoading()
                            showError(ApiExceptionHandler.getMessage(it), ApiExceptionHandler.getCode())
                        }
                    })

        addSubscription(disposable)

    }

    override fun requestVerifyPhone(phone: String, verify_code: String) {
        val map = hashMapOf<String, Any?>()
        map.put("phone", phone)
        map.put("verify_code", verify_code)
        checkViewAttached()
        mRootView?.showLoading()
        val disposable =
            model.verifyStudentPhone(
                JsonUtils.encoder.encode(map)
            )
                .subscribe({
                    mRootView?.run {
                        this.dismissLoading()
                        if (it.code != 0) {
                            mRootView?.showError(it.msg, it.code)
                        } else {
                            // Success only forwards the server message; nothing is stored here, so
                            // the view must act on showPhoneVerified itself.
                            showPhoneVerified(it.msg)
                        }
                    }

                }
                    , {
                        mRootView?.run {
                            this.dismissLoading()
                            showError(ApiExceptionHandler.getMessage(it), ApiExceptionHandler.getCode())
                        }
                    })

        addSubscription(disposable)
    }

    /**
     * requestSendPhoneCode and requestSendEmailCode send the same code/key body and report success
     * through showCodeSent. Only the endpoint differs (sendVerifyCodeToStudent versus
     * sendEmailVerifyCodeToStudent).
     */
    override fun requestSendPhoneCode(code: String, key: String) {
        // code and key are forwarded as given, with no check for empty strings, so an empty value
        // still triggers a request.
        val map = hashMapOf<String, Any?>()
        map.put("code", code)
        map.put("key", key)

        checkViewAttached()
        mRootView?.showLoading()
        val disposable =
            model.sendVerifyCodeToStudent(
                JsonUtils.encoder.encode(map)
            )
                .subscribe({
                    mRootView?.run {
                        this.dismissLoading()
                        if (it.code != 0) {
                            mRootView?.showError(it.msg, it.code)
                        } else {
                            showCodeSent(it.msg)
                        }
                    }

                }
                    , {
                        mRootView?.run {
                            this.dismissLoading()
                            showError(ApiExceptionHandler.getMessage(it), ApiExceptionHandler.getCode())
                        }
                    })

        addSubscription(disposable)
    }

    override fun requestSendEmailCode(code: String, key: String) {
        val map = hashMapOf<String, Any?>()
        map.put("code", code)
        map.put("key", key)

        checkViewAttached()
        mRootView?.showLoading()

        val disposable =
            model.sendEmailVerifyCodeToStudent(
                JsonUtils.encoder.encode(map)
            )
                .subscribe({
                    mRootView?.run {
                        this.dismissLoading()
                        if (it.code != 0) {
                            mRootView?.showError(it.msg, it.code)
                        } else {
                            // This is the same callback the phone path uses, so the view cannot
                            // tell from it which channel sent the code.
                            showCodeSent(it.msg)
                        }
                    }

                }
                    , {
                        mRootView?.run {
                            this.dismissLoading()
                            showError(ApiExceptionHandler.getMessage(it), ApiExceptionHandler.getCode())
                        }
                    })

        addSubscription(disposable)
    }
}
