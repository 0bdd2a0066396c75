/*
 * Pairs a view and a presenter for a single post's detail screen. The presenter fetches the detail
 * and performs the post actions: like, follow, collect, report, delete and comment, along with
 * their cancellations. The view has one dedicated callback for each action's outcome, such as
 * showLiked and showLikeCancelled, plus showError for failures.
 */
package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.DictionaryBean
import com.welvozo.dnwx.bean.InvitationList
import okhttp3.RequestBody

interface InvitationDetailContract {

    interface View2 : LoadingView {
        fun showFollowed()
        /**
         * Accepts a null bean, so the view must cope with a detail that is missing.
         */
        fun showDetail(bean: InvitationList?)
        fun showDictionaries(dictionaries: List<DictionaryBean>)
        fun showLikeCancelled()
        fun showFollowCancelled()
        fun showCollectCancelled()
        fun showReported()
        fun showPostDeleted()
        fun showLiked()
        fun showCollected()
        fun showCommentSubmitted()
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        /**
         * The detail is fetched by id string here only; no request below fetches it by request
         * body.
         */
        fun requestInvitationDetail(id: String)
        fun requestCancelFollow(body: RequestBody)
        fun requestCancelLike(body: RequestBody)
        fun requestFollow(body: RequestBody)
        fun requestLike(body: RequestBody)
        fun requestReport(body: RequestBody)
        fun requestDeletePost(body: RequestBody)
        /**
         * Collecting and uncollecting take plain id strings, while the like, follow, report,
         * delete and comment requests take prebuilt request bodies.
         */
        fun requestCollect(id: String)
        fun requestSubmitComment(body: RequestBody)
        fun requestCancelCollect(post_id: String)
        /**
         * Takes no arguments: the report types are not requested per post.
         */
        fun requestReportTypes()
    }
}
