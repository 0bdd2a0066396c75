/*
 * A single save call: the presenter sends a prebuilt RequestBody, and the view gets a result
 * string or an error message with code.
 */
package com.welvozo.dnwx.practice.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import okhttp3.RequestBody

interface PracticeSettingContract {
    interface Presenter : BasePresenter2<View2> {
        fun saveSetting(requestBody: RequestBody)
    }

    interface View2 : LoadingView {
        fun showError(msg: String, errorCode: Int)

        fun showSettingResult(result: String)
    }
}
