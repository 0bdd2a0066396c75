/*
 * Every presenter call here takes a prebuilt RequestBody, so the caller decides which fields are
 * sent. Results come back to the view as plain strings or as an error with code.
 */
package com.welvozo.dnwx.practice.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import okhttp3.RequestBody

interface PracticeMistakeContract {
    interface Presenter : BasePresenter2<View2> {
        fun requestMistakeCount(requestBody: RequestBody)

        fun requestMistakeDelete(requestBody: RequestBody)

        fun requestMistakeAdd(requestBody: RequestBody)

        fun requestMistakeDetail(requestBody: RequestBody)
        fun requestMistakeUpdate(requestBody: RequestBody)
    }

    interface View2 : LoadingView {
        /**
         * Each outcome is a String, so any parsing is left to the view.
         */
        fun showMistakeDeleted(msg: String)
        fun showMistakeStatus(status: String)
        fun collectSuccess(msg: String)
        fun showMistakeResult(result: String)
        fun showMistakeInfo(info: String)
        fun showError(msg: String, errorCode: Int)
    }
}
