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
         * The first page takes a nullable year and number, while later pages take a prebuilt body.
         */
        fun requestHotTopics(year: String?, number: Int?)
        fun requestMoreHotTopics(body: RequestBody)
        fun requestHotTopicDetail(body: RequestBody)
        fun likeHotTopic(id: Int?)
    }
}
