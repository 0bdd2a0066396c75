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
        fun requestCancelFollow(body: RequestBody)
        fun requestFollow(body: RequestBody)
        fun requestDeletePost(body: RequestBody)
        fun requestCancelLike(body: RequestBody)
        /**
         * Likes, follows, reports and deletions are all requested through this one presenter and
         * view.
         */
        fun requestLike(body: RequestBody)
        fun requestReport(body: RequestBody)
        /**
         * The collected-posts page is a nullable Int (null continues), while cancelling a collect
         * takes a String post_id.
         */
        fun requestCollectedPosts(page: Int?)
        fun requestCancelCollect(post_id: String)
        /**
         * Takes no arguments, so the post being reported must be remembered by the view.
         */
        fun requestReportTypes()
    }
}
