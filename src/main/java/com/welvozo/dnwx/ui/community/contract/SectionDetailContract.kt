/*
 * Pairs a view and a presenter that fetch one SectionBean by an id string and either show it or
 * report an error.
 */
package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.SectionBean

interface SectionDetailContract {

    interface View2 : LoadingView {
        fun showSection(bean: SectionBean)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestSection(id: String)
    }
}
