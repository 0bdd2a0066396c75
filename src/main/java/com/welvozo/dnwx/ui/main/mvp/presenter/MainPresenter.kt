/*
 * Drives the main screen by turning each contract request into one MainModel call and routing the
 * reply to the attached view. Every method follows the same path. It checks the view is attached
 * and subscribes, then handles the reply. Code 0 passes data or msg to the matching show callback,
 * any other code goes to showError with the server msg and code, and a thrown error goes to
 * showError with the text and code from ApiExceptionHandler. Each disposable is then handed to
 * addSubscription.
 */
package com.welvozo.dnwx.ui.main.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.main.contract.MainContract
import com.welvozo.dnwx.ui.main.model.MainModel
import okhttp3.RequestBody

class MainPresenter : BasePresenter<MainContract.View2>(),
    MainContract.Presenter {
    /**
     * 懒加载 Model 层对象
     */
    private val model by lazy { MainModel() }

    override fun requestAppEdition() {
        // The view is checked before the call starts, but the callbacks still read mRootView with
        // ?. so a reply that arrives while mRootView is null is dropped.
        checkViewAttached()
        val disposable = model.requestAppEdition(1)
            .subscribe(
                { bean ->
                    mRootView?.apply {
                        // Example: a reply with code 0 passes bean.data to showAppEdition, while a
                        // reply with code 500 passes bean.msg and 500 to showError.
                        when (bean.code) {
                            0 -> showAppEdition(bean.data)
                            else -> showError(bean.msg, bean.code)
                        }
                    }
                },
                { throwable ->
                    mRootView?.showError(
                        ApiExceptionHandler.handleException(throwable),
                        ApiExceptionHandler.errorCode
                    )
                }
            )
        // Registering the disposable hands it to BasePresenter along with the subscriptions of the
        // other requests.
        addSubscription(disposable)
    }

    override fun requestAddInstallLog(body: RequestBody) {
        checkViewAttached()
        val disposable = model.addInstallLog(body)
            .subscribe(
                { bean ->
                    mRootView?.apply {
                        when (bean.code) {
                            // A successful install log shows the server msg through showMessage,
                            // while the study-record upload uses showSubmitSuccess.
                            0 -> showMessage(bean.msg)
                            else -> showError(bean.msg, bean.code)
                        }
                    }
                },
                { throwable ->
                    mRootView?.showError(
                        ApiExceptionHandler.handleException(throwable),
                        ApiExceptionHandler.errorCode
                    )
                }
            )
        addSubscription(disposable)
    }

    override fun requestUploadStudyRecords(body: RequestBody) {
        checkViewAttached()
        // The body is sent exactly as the caller built it. On code 0 only bean.msg reaches the
        // view, through showSubmitSuccess.
        val disposable = model.addStudyRecordList(body)
            .subscribe(
                { bean ->
                    mRootView?.apply {
                        when (bean.code) {
                            0 -> showSubmitSuccess(bean.msg)
                            else -> showError(bean.msg, bean.code)
                        }
                    }
                },
                { throwable ->
                    mRootView?.showError(
                        ApiExceptionHandler.handleException(throwable),
                        ApiExceptionHandler.errorCode
                    )
                }
            )
        addSubscription(disposable)
    }

    override fun requestSystemNotices() {
        checkViewAttached()
        val disposable = model.requestSystemNotices()
            .subscribe(
                { bean ->
                    mRootView?.apply {
                        when (bean.code) {
                            // bean.data is passed on even when null, which the nullable list
                            // parameter of showSystemNotices allows.
                            0 -> showSystemNotices(bean.data)
                            else -> showError(bean.msg, bean.code)
                        }
                    }
                },
                { throwable ->
                    mRootView?.showError(
                        ApiExceptionHandler.handleException(throwable),
                        ApiExceptionHandler.errorCode
                    )
                }
            )
        addSubscription(disposable)
    }

    override fun requestAlertNotice() {
        checkViewAttached()
        val disposable = model.requestAlertNotice()
            .subscribe(
                { bean ->
                    mRootView?.apply {
                        when (bean.code) {
                            // As with system notices, a null bean.data reaches showAlertNotice
                            // unchanged, since its parameter is nullable.
                            0 -> showAlertNotice(bean.data)
                            else -> showError(bean.msg, bean.code)
                        }
                    }
                },
                { throwable ->
                    mRootView?.showError(
                        ApiExceptionHandler.handleException(throwable),
                        ApiExceptionHandler.errorCode
                    )
                }
            )
        addSubscription(disposable)
    }
}
