/*
 * Drives an email-binding flow in three separate requests to BindingMailboxModel. Each method
 * shows loading, subscribes and registers the Disposable with addSubscription. Code 0 picks the
 * success callback, and the methods differ only in which View2 method receives it. requestImgCode
 * passes the response data to the view, while the other two pass only the server message. None of
 * the methods calls another, so any order between the steps is left to the caller.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.bean.ImgCodeBean
import com.welvozo.dnwx.ui.mine.contract.ImgCodeContract
import com.welvozo.dnwx.ui.mine.mvp.model.BindingMailboxModel
import io.reactivex.functions.Consumer

/**
 * Handles the image code request, the email code send and the email change, all reported to
 * ImgCodeContract.View2.
 */
class BindingMailboxPresenter : BasePresenter<ImgCodeContract.View2>(),
    ImgCodeContract.Presenter {

    /**
     * Built lazily on first request and then reused by all three methods.
     */
    private val model: BindingMailboxModel by lazy { BindingMailboxModel() }

    override fun requestImgCode() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model
            .getImgCode()
            .subscribe(
                Consumer { bean: BaseBean<ImgCodeBean> ->
                    mRootView?.apply {
                        // Loading is dismissed before the branch on code, so it closes whatever
                        // the server answers. A null mRootView skips the block entirely.
                        dismissLoading()
                        if (0 == bean.code) {
                            // bean.data is handed to the view unchanged; the presenter does not
                            // inspect it.
                            showImgCode(bean.data)
                        } else {
                            showError(bean.msg, bean.code)
                        }
                    }
                },
                Consumer { e: Throwable ->
                    mRootView?.apply {
                        dismissLoading()
                        showError(
                            ApiExceptionHandler.DEFAULT.handle(e),
                            ApiExceptionHandler.DEFAULT.code()
                        )
                    }
                }
            )
        addSubscription(disposable)

    }

    /**
     * Sends new_email and verify_code together to model.changeEmail, and reports success through
     * showVerifyResult with the server message.
     */
    override fun verifyImgCode(new_email: String, verify_code: String) {
        val map = HashMap<String, Any>()
        map["new_email"] = new_email
        map["verify_code"] = verify_code
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.changeEmail(JsonUtils.encoder.encode(map))
            .subscribe(
                Consumer { bean: BaseBean<Any> ->
                    mRootView?.apply {
                        dismissLoading()
                        if (0 == bean.code) {
                            showVerifyResult(bean.msg)
                        } else {
                            showError(bean.msg, bean.code)
                        }
                    }
                },
                Consumer { e: Throwable ->
                    mRootView?.apply {
                        dismissLoading()
                        // Arguments are evaluated left to right, so code() runs after handle(e)
                        // has processed this throwable.
                        showError(
                            ApiExceptionHandler.DEFAULT.handle(e),
                            ApiExceptionHandler.DEFAULT.code()
                        )
                    }
                }
            )
        addSubscription(disposable)
    }

    /**
     * Sends email, code and key in one JSON map to model.sendEmailCode. None of the three values
     * is checked or trimmed here, and success goes to showSendResult.
     */
    override fun sendSmsCode(email: String, code: String, key: String) {
        val map = HashMap<String, Any>()
        map["email"] = email
        map["code"] = code
        map["key"] = key
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.sendEmailCode(JsonUtils.encoder.encode(map))
            .subscribe(
                Consumer { bean: BaseBean<Any> ->
                    mRootView?.apply {
                        dismissLoading()
                        // Only code 0 leads to showSendResult; any other code, such as 2, shows
                        // the server msg with that code.
                        if (0 == bean.code) {
                            showSendResult(bean.msg)
                        } else {
                            showError(bean.msg, bean.code)
                        }
                    }
                },
                Consumer { e: Throwable ->
                    mRootView?.apply {
                        dismissLoading()
                        showError(
                            ApiExceptionHandler.DEFAULT.handle(e),
                            ApiExceptionHandler.DEFAULT.code()
                        )
                    }
                }
            )
        // Registers this request with the base presenter like the other two methods do.
        addSubscription(disposable)
    }
}
