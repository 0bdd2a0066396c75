/*
 * Declares the target reminder contract: requestTargetRemind loads a TargetRemindBean for the
 * view. saveTargetRemind sends two string values, and showRemindResult or showError reports the
 * outcome.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.TargetRemindBean

interface TargetRemindContract {

    interface View2 : LoadingView {
        fun showTargetRemind(targetRemind: TargetRemindBean)
        fun showError(msg: String, errorCode: Int)
        fun showRemindResult(result: String)
    }

    interface Presenter : BasePresenter2<View2> {

        fun requestTargetRemind()

        fun saveTargetRemind(value1: String, value2: String)
    }
}
