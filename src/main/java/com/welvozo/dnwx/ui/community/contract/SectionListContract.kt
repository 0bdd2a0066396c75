/*
 * Pairs a view and a presenter for sections. The presenter requests sections, section posts and
 * hot topics, and the view shows sections and hot topics or reports errors.
 */
package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.HotTopicList
import com.welvozo.dnwx.bean.SectionBean

interface SectionListContract {

    interface View2 : LoadingView {
        fun showHotTopics(list: List<HotTopicList>)
        fun showError(msg: String, errorCode: Int)
        fun showSections(list: List<SectionBean>)
        fun hideProgress()
    }

    interface Presenter : BasePresenter2<View2> {
        /**
         * Takes a HashMap of parameters and an ArrayList of field names rather than a request
         * body.
         */
        fun requestSections(params: HashMap<String, Any>, fields: ArrayList<String>)
        fun requestSectionPosts(id: String?)
        fun requestHotTopics(id: String?)
    }
}
