/*
 * Backs the system-settings screen with three independent requests to SetModel, each showing
 * loading and routing its answer to the SettingsContract view. requestSystemSet calls
 * fetchAppEdition with the argument 1 and hands its data to showAppEdition. checkAppEdition calls
 * fetchSystemSet and hands its data to showSystemSet. saveSettings encodes an id and three flags
 * and reports the msg through showUpdateResult. Codes other than 0 and thrown errors both end in
 * showError after dismissLoading.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.mine.contract.SettingsContract
import com.welvozo.dnwx.ui.mine.mvp.model.SetModel
import java.util.HashMap

/**
 * 系统设置 Presenter
 */
class SetPresenter : BasePresenter<SettingsContract.View2>(), SettingsContract.Presenter {

    /**
     * Built on first use by whichever of the three requests runs first.
     */
    private val model by lazy { SetModel() }

    override fun requestSystemSet() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.fetchAppEdition(1)
            .subscribe({ t ->
                mRootView?.let {
                    it.dismissLoading()
                    if (t.code != 0) {
                        it.showError(t.msg, t.code)
                    } else {
                        it.showAppEdition(t.data)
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

    /**
     * The map mixes a String id with three Boolean flags, hence HashMap<String, Any>. The keys use
     * the same camel-case names as the parameters.
     */
    override fun saveSettings(id: String, isNotificationsRemind: Boolean, isStudyRemind: Boolean, isWifiLookLoad: Boolean) {
        val ajaxMap = HashMap<String, Any>()
        ajaxMap["id"] = id
        ajaxMap["isNotificationsRemind"] = isNotificationsRemind
        ajaxMap["isStudyRemind"] = isStudyRemind
        ajaxMap["isWifiLookLoad"] = isWifiLookLoad
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.updateSystemSet(JsonUtils.encode(ajaxMap))
            .subscribe({ t ->
                mRootView?.let {
                    it.dismissLoading()
                    if (t.code != 0) {
                        it.showError(t.msg, t.code)
                    } else {
                        it.showUpdateResult(t.msg)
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

    /**
     * Nothing here orders this call against requestSystemSet; each runs on its own, and both may
     * be in flight at once.
     */
    override fun checkAppEdition() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.fetchSystemSet()
            .subscribe({ t ->
                mRootView?.let {
                    it.dismissLoading()
                    if (t.code != 0) {
                        it.showError(t.msg, t.code)
                    } else {
                        it.showSystemSet(t.data)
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
