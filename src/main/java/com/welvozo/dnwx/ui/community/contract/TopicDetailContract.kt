/*
 * Pairs a view and a presenter for a topic's detail screen. The presenter fetches the topic by id
 * and toggles following it.
 */
package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.TopicDetailBean
import okhttp3.RequestBody

interface TopicDetailContract {

    interface View2 : LoadingView {
        fun showTopicDetail(bean: TopicDetailBean)
        fun hideProgress()
        fun showNoMore()
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestTopicFollow(body: RequestBody)
        fun requestCancelTopicFollow(body: RequestBody)
        /**
         * The topic is fetched by an id string, while following and unfollowing use request
         * bodies.
         */
        fun requestTopic(id: String)
    }
}
