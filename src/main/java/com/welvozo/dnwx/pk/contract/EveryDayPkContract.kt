/*
 * Pairs a daily PK presenter that takes a prebuilt request body with a view that receives an
 * EveryDayPkBean or an error message and code.
 */
package com.welvozo.dnwx.pk.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.EveryDayPkBean
import okhttp3.RequestBody

interface EveryDayPkContract {
    interface Presenter : BasePresenter2<View2> {
        fun requestEveryDayPk(requestBody: RequestBody)
    }

    interface View2 : LoadingView {
        fun showEveryDayPk(bean: EveryDayPkBean)

        fun showError(msg: String,errorCode:Int)
    }
}
