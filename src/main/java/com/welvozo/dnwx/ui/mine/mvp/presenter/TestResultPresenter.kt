/*
 * Fetches the test report through TestResultModel and passes it to the attached view. The request
 * shows loading and subscribes to the stream. On a reply it dismisses loading and sends a nonzero
 * code to showError and a zero code's data to showTestResult. Thrown errors get their message and
 * code from ApiExceptionHandler.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.bean.TestResultBean
import com.welvozo.dnwx.ui.mine.contract.TestResultContract
import com.welvozo.dnwx.ui.mine.mvp.model.TestResultModel
import io.reactivex.functions.Consumer

/**
 * @Description: 测试报告 Presenter
 */
class TestResultPresenter : BasePresenter<TestResultContract.View2>(), TestResultContract.Presenter {

    private val model by lazy { TestResultModel() }

    override fun requestTestResult() {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            model.fetchTestResult()
                .subscribe(Consumer<BaseBean<TestResultBean>> {
                    //成功处理
                    mRootView?.run {
                        dismissLoading()
                        // A delivered reply with a code other than 0 is shown as an error, with
                        // the server's own msg.
                        if (it.code != 0) {
                            showError(it.msg, it.code)
                        } else {
                            showTestResult(it.data)
                        }
                    }
                }, Consumer<Throwable> {
                    //异常处理
                    mRootView?.run {
                        dismissLoading()
                        // Stream errors have no reply body, so the code comes from
                        // ApiExceptionHandler rather than the throwable.
                        showError(
                            ApiExceptionHandler.instance.message(it),
                            ApiExceptionHandler.instance.code()
                        )
                    }
                })
        )
    }
}
