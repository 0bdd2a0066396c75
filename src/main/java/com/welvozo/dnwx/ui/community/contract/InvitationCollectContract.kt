package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.InvitationList
import okhttp3.RequestBody

interface InvitationCollectContract {

    interface View2 : LoadingView {
        fun showProgress()
        fun hideProgress()
        fun hideRefresh()
        fun showLoadMoreEnd()
        fun stopRefreshing()
        fun showLoadMoreFailed()
        fun showRetry()
        fun showInvitations(invitations: List<InvitationList>)
        fun freshEmpty()
        fun setLoadComplete()
        fun setLoadMore(bean: List<InvitationList>)
        fun showError(msg: String, errorCode: Int)
        fun showDictionaries(dictionaries: List<DictionaryBean>)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestInvitations(body: RequestBody)
        fun requestMoreInvitations(body: RequestBody)
        fun requestRecommend(body: RequestBody)
        fun requestDictionaries(body: RequestBody)
        /**
         * Collects, history and recommendations are all requested through this one presenter and
         * view.
         */
        fun requestCollects(body: RequestBody)
        fun requestHistory(body: RequestBody)
        /**
         * Like takes a nullable Int id, while cancelling a collect takes a String post_id.
         */
        fun likeInvitation(id: Int?)
        fun requestCancelCollect(post_id: String)
        /**
         * Takes no arguments, so any paging state must live in the presenter.
         */
        fun loadMore()
    }
}
