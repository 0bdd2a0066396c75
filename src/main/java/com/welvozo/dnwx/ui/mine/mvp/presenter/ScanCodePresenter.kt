/*
 * Sends a caller-built request body through ScanCodeModel.submitNote and reports the result to the
 * PasswordContract view. Loading is shown before the call and dismissed on every outcome that
 * reaches an attached view. Code 0 passes the server's msg to showPasswordResult, while other
 * codes and thrown errors go to showError.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.mine.contract.PasswordContract
import com.welvozo.dnwx.ui.mine.mvp.model.ScanCodeModel
import okhttp3.RequestBody

/**
 * 扫码 Presenter
 */
class ScanCodePresenter : BasePresenter<PasswordContract.View2>(), PasswordContract.Presenter {

    /**
     * Created lazily on the first request.
     */
    private val model by lazy { ScanCodeModel() }

    override fun requestChangePassword(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.submitNote(requestBody)
            .subscribe({ t ->
                mRootView?.let {
                    it.dismissLoading()
                    if (t.code != 0) {
                        it.showError(t.msg, t.code)
                    } else {
                        it.showPasswordResult(t.msg)
                    }
                }

            }, { t ->
                mRootView?.let {
                    it.dismissLoading()
                    it.showError(ApiExceptionHandler.handle(t), ApiExceptionHandler.code())
                }
            })
        addSubscription(disposable)
    }
}
