/*
 * Declares the view and presenter pair for the main screen. Each of the presenter's five request
 * methods starts one network call. The view then gets the matching show callback on success, or
 * showError with a message and code on failure. Alert and system notice payloads may arrive null.
 */
package com.welvozo.dnwx.ui.main.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.AlertNoticeBean
import com.welvozo.dnwx.bean.AppEditionBean
import com.welvozo.dnwx.bean.SystemNoticeBean
import okhttp3.RequestBody

interface MainContract {
    interface View2 : LoadingView {
        fun showError(msg: String, errorCode: Int)

        fun showMessage(msg: String)

        fun showAlertNotice(noticeBean: AlertNoticeBean?)

        fun showAppEdition(appEditionBean: AppEditionBean)

        fun showSubmitSuccess(msg: String)

        fun showSystemNotices(noticeList: List<SystemNoticeBean>?)
    }

    interface Presenter : BasePresenter2<View2> {

        fun requestAppEdition()

        fun requestAddInstallLog(body: RequestBody)

        fun requestUploadStudyRecords(body: RequestBody)

        fun requestSystemNotices()

        fun requestAlertNotice()
    }
}
