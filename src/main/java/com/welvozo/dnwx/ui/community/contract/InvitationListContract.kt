package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.AuthorBean
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.HotTopicBean
import com.welvozo.dnwx.bean.InvitationList
import okhttp3.RequestBody

/**
 * Contract for the invitation list; BasePresenter2 binds the presenter to this View type.
 */
interface InvitationListContract {

    interface View2 : LoadingView {
        fun showProgress()
        fun showHotTopic(bean: HotTopicBean)
        fun hideProgress()
        fun hideRefresh()
        fun showAuthor(author: AuthorBean)
        fun showLoadMoreEnd()
        fun stopRefreshing()
        fun showInvitations(invitations: List<InvitationList>)
        fun showLoadMoreFailed()
        fun freshEmpty()
        fun showRetry()
        fun showNoMore()
        fun hideEmptyView()
        fun hideLoadMore()
        fun setLoadComplete()
        fun setLoadMore(bean: List<InvitationList>)
        fun showError(msg: String, errorCode: Int)
        fun showDictionaries(dictionaries: List<DictionaryBean>)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestCancelLike(body: RequestBody)
        fun requestFollow(body: RequestBody)
        fun requestLike(body: RequestBody)
        fun requestReport(body: RequestBody)
        fun requestDeletePost(body: RequestBody)
        fun requestCancelFollow(body: RequestBody)
        fun requestCollect(postId: String)
        fun requestCancelTopicFollow(body: RequestBody)
        /**
         * The page is a nullable Int here (null continues), while requestCollect and
         * requestCancelCollect take String post ids.
         */
        fun requestFollowedPosts(page: Int?)
        /**
         * A page size travels with the page for recommended authors and hot topics, but not for
         * requestFollowedPosts.
         */
        fun requestRecommendAuthors(page: Int?, pageSize: Int)
        fun requestHotTopics(page: Int?, pageSize: Int)
        fun requestTopicFollow(body: RequestBody)
        fun requestCancelCollect(post_id: String)
        /**
         * Takes no arguments, so the post being reported must be remembered by the view.
         */
        fun requestReportTypes()
    }
}
