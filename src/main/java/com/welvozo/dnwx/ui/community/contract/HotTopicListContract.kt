/*
 * Pairs a view and a presenter for a hot-topic list. The presenter pages through HotTopicList
 * items and toggles topic follows. The view shows the list, further pages, the empty state and a
 * no-more state.
 */
package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.HotTopicList
import okhttp3.RequestBody

interface HotTopicListContract {

    interface View2 : LoadingView {
        fun showHotTopics(list: List<HotTopicList>)
        fun freshEmpty()
        fun hideRefresh()
        fun showNoMore()
        fun setLoadComplete()
        fun setLoadMore(bean: List<HotTopicList>)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        /**
         * Takes a nullable keyword (the user id) and page, while the follow toggles take a prebuilt
         * body.
         */
        fun requestHotTopics(keyword: String?, page: Int?)
        fun requestTopicFollow(body: RequestBody)
        fun requestCancelTopicFollow(body: RequestBody)
        /**
         * Takes only a nullable page, without the keyword that requestHotTopics carries.
         */
        fun requestTopicPage(page: Int?)
    }
}
