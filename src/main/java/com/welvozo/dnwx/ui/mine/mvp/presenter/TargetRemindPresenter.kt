/*
 * Loads and saves the target-reminder settings through TargetRemindModel and reports each outcome
 * to the attached view. Both requests follow the same path. Each checks that a view is attached,
 * shows loading and subscribes to the model's stream. On a reply it dismisses loading, then sends
 * a nonzero code to showError and a zero code to the success callback. Errors thrown by the stream
 * are turned into a message and code by ApiExceptionHandler, and each subscription is passed to
 * addSubscription.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.bean.TargetRemindBean
import com.welvozo.dnwx.ui.mine.contract.TargetRemindContract
import com.welvozo.dnwx.ui.mine.mvp.model.TargetRemindModel
import io.reactivex.functions.Consumer

/**
 * @Description: 目标提醒设置 Presenter
 */
class TargetRemindPresenter : BasePresenter<TargetRemindContract.View2>(), TargetRemindContract.Presenter {

    /**
     * The model is built lazily, on the first request rather than when the presenter is created.
     */
    private val model by lazy { TargetRemindModel() }

    override fun requestTargetRemind() {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            model.fetchTargetRemind()
                .subscribe(Consumer<BaseBean<TargetRemindBean>> {
                    //成功处理
                    mRootView?.run {
                        dismissLoading()
                        // A reply that arrives can still be a failure: code 1000 goes to showError
                        // with the server's msg, and only code 0 passes data to the view.
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            showTargetRemind(it.data)
                        }
                    }
                }, Consumer<Throwable> {
                    //异常处理
                    mRootView?.run {
                        dismissLoading()
                        // Stream errors carry no server reply, so both the message and the code
                        // come from ApiExceptionHandler.
                        showError(
                            ApiExceptionHandler.instance.message(it),
                            ApiExceptionHandler.instance.code()
                        )
                    }
                })
        )
    }

    /**
     * Both values are sent as strings under reminder_time and total_minutes_long, packed into one
     * JSON body by JsonUtils.
     */
    override fun saveTargetRemind(reminder_time: String, total_minutes_long: String) {
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["reminder_time"] = reminder_time
        paramsMap["total_minutes_long"] = total_minutes_long

        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            model.updateTargetRemind(JsonUtils.encoder.encode(paramsMap))
                .subscribe(Consumer<BaseBean<Any>> {
                    //成功处理
                    mRootView?.run {
                        dismissLoading()
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            // On success only the server's msg reaches the view; no settings
                            // object is passed on.
                            showRemindResult(it.msg)
                        }
                    }
                }, Consumer<Throwable> {
                    //异常处理
                    mRootView?.run {
                        dismissLoading()
                        showError(
                            ApiExceptionHandler.instance.message(it),
                            ApiExceptionHandler.instance.code()
                        )
                    }
                })
        )
    }
}
