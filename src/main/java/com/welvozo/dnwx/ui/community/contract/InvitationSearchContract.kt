package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.InvitationList
import okhttp3.RequestBody

/**
 * Pairs a view and a presenter for searching and listing posts. The presenter fetches several list
 * variants, including section, user, hot and new lists, in plain and topic-scoped forms. It also
 * performs the post actions: follow, like, collect, report and delete. The view receives each page
 * through showInvitations or setLoadMore and manages the refresh, load-more, empty and retry
 * states.
 */
interface InvitationSearchContract {

    interface View2 : LoadingView {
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

    interface Presenter : BasePresenter2<View2> {
        fun requestCancelFollow(body: RequestBody)
        /**
         * The keyword and page must be non-null here; only the id is optional.
         */
        fun requestSectionList(keyword: String, page: Int, id: Int?)
        /**
         * Following is named requestAddFollow in this contract, while the matching cancel is
         * requestCancelFollow.
         */
        fun requestAddFollow(body: RequestBody)
        fun requestCollect(postId: String)
        fun requestCancelLike(body: RequestBody)
        fun requestLike(body: RequestBody)
        fun requestReport(body: RequestBody)
        fun requestDeletePost(body: RequestBody)
        /**
         * Ids here are Strings, unlike the Int? pages in InvitationListContract; only requestUserList
         * accepts a null id.
         */
        fun requestUserList(id: String?, position: Int?)
        /**
         * Each hot and new list request takes a non-null id and a nullable position, in contrast
         * to the nullable id of requestUserList.
         */
        fun requestHotList(id: String, position: Int?)
        fun requestTopicHotList(id: String, position: Int?)
        fun requestNewList(id: String, position: Int?)
        fun requestTopicNewList(id: String, position: Int?)
        fun requestCancelCollect(post_id: String)
        /**
         * loadMore takes no arguments, so the query and page it continues from must be held by the
         * presenter.
         */
        fun loadMore()
    }
}
