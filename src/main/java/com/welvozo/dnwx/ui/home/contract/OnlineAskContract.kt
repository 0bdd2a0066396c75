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
         * askInfo may be null, but question_id is always supplied. The view therefore still knows
         * which question was asked for.
         */
        fun showAskInfo(
                askInfo: OnLineAskInfoBean?,
                question_id: String
        )

        /**
         * This callback carries no data.
         */
        fun showSubmitResult()

        fun showError(
                msg: String,
                errorCode: Int
        )

    }

    interface OnlineAskPresenter : BasePresenter2<OnlineAskView> {

        fun requestAskList()

        fun requestAskDetail(question_id: String)

        fun submitAsk(requestBody: RequestBody)

    }
}
