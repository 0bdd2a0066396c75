package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.InvitationList
import okhttp3.RequestBody

interface InvitationDetailContract {

    interface View2 : LoadingView {
        fun showProgress()
        /**
         * The detail may be null, so the view must handle a missing invitation.
         */
        fun showDetail(bean: InvitationList?)
        fun showDictionaries(dictionaries: List<DictionaryBean>)
        fun hideProgress()
        fun hideRefresh()
        fun showLoadMoreEnd()
        fun stopRefreshing()
        fun showLoadMoreFailed()
        fun showRetry()
        fun hideEmptyView()
        fun hideLoadMore()
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        /**
         * The detail can be fetched by id string here or by a prebuilt request body through
         * requestDetail.
         */
        fun requestInvitationDetail(id: String)
        fun requestDetail(body: RequestBody)
        fun requestDictionaries(body: RequestBody)
        fun requestRelated(body: RequestBody)
        fun requestComments(body: RequestBody)
        fun requestLikes(body: RequestBody)
        fun requestReport(body: RequestBody)
        fun deleteInvitation(id: String)
        fun requestReplies(body: RequestBody)
        fun requestCancelCollect(post_id: String)
        /**
         * Takes no arguments, so any paging state must live in the presenter.
         */
        fun loadMore()
    }
}
