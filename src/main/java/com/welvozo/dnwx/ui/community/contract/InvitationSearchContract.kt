package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.InvitationList
import okhttp3.RequestBody

interface InvitationSearchContract {

    interface View : LoadingView {
        fun showProgress()
        fun hideProgress()
        fun hideRefresh()
        fun showLoadMoreEnd()
        fun stopRefreshing()
        fun showInvitations(invitations: List<InvitationList>)
        fun showLoadMoreFailed()
        fun freshEmpty()
        fun showRetry()
        fun hideEmptyView()
        fun setLoadComplete()
        fun setLoadMore(bean: List<InvitationList>)
        fun showError(msg: String, errorCode: Int)
        fun showDictionaries(dictionaries: List<DictionaryBean>)
    }

    interface Presenter : BasePresenter2<View> {
        fun requestInvitations(body: RequestBody)
        /**
         * Takes a keyword, a page and an optional id instead of a prebuilt body.
         */
        fun searchInvitations(keyword: String, page: Int, id: Int?)
        fun requestPostList(body: RequestBody)
        fun requestDetail(postId: String)
        fun requestHotTopic(body: RequestBody)
        fun requestAuthor(body: RequestBody)
        fun requestFollow(body: RequestBody)
        fun requestBanner(body: RequestBody)
        /**
         * Ids here are Strings, unlike the Int? ids in InvitationListContract; only likeInvitation
         * accepts a null id.
         */
        fun likeInvitation(id: String?, position: Int?)
        fun collectInvitation(id: String, position: Int?)
        fun unlikeInvitation(id: String, position: Int?)
        fun dislikeInvitation(id: String, position: Int?)
        fun reportInvitation(id: String, position: Int?)
        fun requestCancelCollect(post_id: String)
        /**
         * Takes no arguments, so the next page must come from state held by the presenter.
         */
        fun loadMore()
    }
}
