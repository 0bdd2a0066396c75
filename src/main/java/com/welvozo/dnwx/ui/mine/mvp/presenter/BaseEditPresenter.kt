/*
 * Sends one-field profile edits for nickname, signature and name. Each value goes into a
 * single-key map, is encoded by JsonUtils and is passed to the matching BaseEditModel call. All
 * three methods follow the same order: check the view is attached, show loading, subscribe, then
 * hand the Disposable to addSubscription. Code 0 calls showInfoUpdated with the server message,
 * and any other code calls showError with that message and code. A thrown error calls showError
 * with ApiExceptionHandler.DEFAULT's message and code.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.mine.contract.AccountInfoContract
import com.welvozo.dnwx.ui.mine.mvp.model.BaseEditModel
import io.reactivex.functions.Consumer

class BaseEditPresenter : BasePresenter<AccountInfoContract.View2>(),
    AccountInfoContract.Presenter {
    /**
     * Created on first use, and the same instance then serves all three update methods.
     */
    private val model: BaseEditModel by lazy { BaseEditModel() }


    override fun updateNickname(nickname: String) {
        // The map holds exactly one key, so updateNickname("Ann") sends only nickname=Ann and no
        // other profile field. An empty string is sent as it is, with no check here.
        val map  = HashMap<String,Any>()
        map["nickname"] = nickname
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.updateNickname(JsonUtils.encoder.encode(map))
            .subscribe(
                Consumer { bean: BaseBean<Any> ->
                    mRootView?.apply {
                        // dismissLoading runs before the code is checked, so loading is hidden on
                        // success and failure alike. If mRootView is null when the result arrives,
                        // the whole apply block is skipped.
                        dismissLoading()
                        // Only code 0 counts as success; a code of 1 or -1 goes to showError with
                        // the server's msg.
                        if (0 == bean.code) {
                            showInfoUpdated(bean.msg)
                        } else {
                            showError(bean.msg, bean.code)
                        }
                    }
                },
                Consumer { e: Throwable ->
                    mRootView?.apply {
                        dismissLoading()
                        // Kotlin evaluates arguments left to right, so code() is called after
                        // handle(e) has processed this throwable.
                        showError(
                            ApiExceptionHandler.DEFAULT.handle(e),
                            ApiExceptionHandler.DEFAULT.code()
                        )
                    }
                }
            )
        // Without this call the presenter would keep no reference to the running request.
        addSubscription(disposable)
    }

    /**
     * Same flow as updateNickname, with the key signature and model.updateSignature.
     */
    override fun updateSignature(signature: String) {
        val map  = HashMap<String,Any>()
        map["signature"] = signature
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.updateSignature(JsonUtils.encoder.encode(map))
            .subscribe(
                Consumer { bean: BaseBean<Any> ->
                    mRootView?.apply {
                        dismissLoading()
                        if (0 == bean.code) {
                            showInfoUpdated(bean.msg)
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
     * Same flow as updateNickname, with the key name and model.updateName.
     */
    override fun updateName(name: String) {
        val map  = HashMap<String,Any>()
        map["name"] = name
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.updateName(JsonUtils.encoder.encode(map))
            .subscribe(
                Consumer { bean: BaseBean<Any> ->
                    mRootView?.apply {
                        dismissLoading()
                        if (0 == bean.code) {
                            showInfoUpdated(bean.msg)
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
}
