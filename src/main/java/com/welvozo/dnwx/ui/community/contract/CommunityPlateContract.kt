/*
 * Pairs a view and a presenter for the community plates screen. Two argument-less loads deliver
 * plates and hot topics through separate view callbacks.
 */
package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.CommunityPlateBean
import com.welvozo.dnwx.bean.HotTopicList

interface CommunityPlateContract {

    interface View2 : LoadingView {
        fun showPlates(list: List<CommunityPlateBean>)
        /**
         * Failures from either load arrive here as a message plus an error code.
         */
        fun showError(msg: String, errorCode: Int)
        fun showHotTopics(list: List<HotTopicList>)
    }

    interface Presenter : BasePresenter2<View2> {
        fun loadHotTopics()
        fun loadPlates()
    }
}
