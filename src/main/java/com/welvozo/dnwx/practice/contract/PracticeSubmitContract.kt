/*
 * Sends three kinds of prebuilt RequestBody: an answer, a record and a collect request. The view's
 * callbacks take plain strings for collect success, result and status, or an error with code.
 */
package com.welvozo.dnwx.practice.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import okhttp3.RequestBody

interface PracticeSubmitContract {
    interface Presenter : BasePresenter2<View2> {
        fun submitPracticeAnswer(requestBody: RequestBody)
        fun submitPracticeRecord(requestBody: RequestBody)
        fun submitPracticeCollect(requestBody: RequestBody)
    }

    interface View2 : LoadingView {
        fun collectSuccess(msg: String)

        fun showPracticeResult(result: String)

        fun showError(msg: String,errorCode:Int)

        fun showPracticeStatus(status: String)
    }
}
