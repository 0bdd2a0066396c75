/*
 * Declares the test result contract: one request with no arguments, answered by showTestResult
 * with a TestResultBean or by showError.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.TestResultBean

interface TestResultContract {

    interface View2 : LoadingView {
        fun showTestResult(testResult: TestResultBean)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestTestResult()
    }
}
