/*
 * Sends a password change to ChangePasswordModel as a JSON map holding old_password and
 * new_password. The outcome is reported to ChangePasswordContract.View2. Code 0 calls
 * showChangeResult with the server message, and any other code calls showError with that message
 * and code. A thrown error mapped by ApiExceptionHandler.DEFAULT also calls showError.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.mine.contract.ChangePasswordContract
import com.welvozo.dnwx.ui.mine.mvp.model.ChangePasswordModel
import io.reactivex.functions.Consumer

class ChangePasswordPresenter : BasePresenter<ChangePasswordContract.View2>(),
    ChangePasswordContract.Presenter {
    private val model: ChangePasswordModel by lazy { ChangePasswordModel() }

    override fun changePassword(old_password: String, new_password: String) {
        // Both passwords go in as given: no comparison, length check or trimming happens here, so
        // equal old and new values are still sent.
        val map = HashMap<String, Any>()
        map["old_password"] = old_password
        map["new_password"] = new_password
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.changePassword(JsonUtils.encoder.encode(map))
            .subscribe(
                Consumer { bean: BaseBean<Any> ->
                    mRootView?.apply {
                        dismissLoading()
                        if (0 == bean.code) {
                            showChangeResult(bean.msg)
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
        // Hands the Disposable to the base presenter, as every other presenter here does.
        addSubscription(disposable)
    }
}
