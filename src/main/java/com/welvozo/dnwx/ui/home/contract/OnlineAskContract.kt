/*
 * Defines the online-ask screen: OnlineAskPresenter loads the ask list and one question's detail
 * and marks messages read, and OnlineAskView shows the list, the detail together with a message,
 * the read confirmation and errors.
 */
package com.welvozo.dnwx.ui.home.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.OnLineAskBean
import com.welvozo.dnwx.bean.OnLineAskInfoBean
import okhttp3.RequestBody

interface OnlineAskContract {
    interface OnlineAskView : LoadingView {

        fun showAskList(askList: List<OnLineAskBean>)

        /**
         * askInfo may be null; msg is the server's message, shown when there is no room.
         */
        fun showAskInfo(
                askInfo: OnLineAskInfoBean?,
                msg: String
        )

        fun showMessagesRead()

        fun showError(
                msg: String,
                errorCode: Int
        )

    }

    interface OnlineAskPresenter : BasePresenter2<OnlineAskView> {

        fun requestAskList()

        fun requestAskDetail(question_id: String)

        /**
         * Like ChatPresenter2.requestReadMessages, this takes a ready RequestBody.
         */
        fun requestReadMessages(requestBody: RequestBody)

    }
}
