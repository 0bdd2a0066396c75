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
        fun requestHotTopic(body: RequestBody)
        fun requestPostList(body: RequestBody)
        fun requestAuthor(body: RequestBody)
        fun requestFollow(body: RequestBody)
        fun requestBanner(body: RequestBody)
        fun requestInvitations(body: RequestBody)
        fun requestDetail(postId: String)
        fun requestDictionary(body: RequestBody)
        /**
         * The id is a nullable Int here, while requestDetail and requestCancelCollect take String
         * ids, so callers must convert between them.
         */
        fun likeInvitation(id: Int?)
        /**
         * A row position travels with the id for collect and cancel, but not for likeInvitation.
         */
        fun collectInvitation(id: Int?, position: Int)
        fun cancelCollect(id: Int?, position: Int)
        fun requestSearch(body: RequestBody)
        fun requestCancelCollect(post_id: String)
        /**
         * Takes no arguments, so any paging state must live in the presenter.
         */
        fun loadMore()
    }
}
