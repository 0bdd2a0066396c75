/*
 * Pairs a view and a presenter that load a NoticeNumBean with no arguments and show it or report
 * an error.
 */
package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.NoticeNumBean

interface NoticeNumContract {

    interface View2 : LoadingView {
        fun showNoticeNum(bean: NoticeNumBean)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun loadNoticeNum()
    }
}
