/*
 * Pairs a view and a presenter for a reply list. Replies are fetched from a request body and shown
 * through showReplies or setLoadMore, with empty and complete states.
 */
package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.ReplyList
import okhttp3.RequestBody

interface ReplyListContract {

    interface View2 : LoadingView {
        fun showReplies(list: List<ReplyList>)
        fun freshEmpty()
        fun setLoadComplete()
        fun setLoadMore(bean: List<ReplyList>)
        fun showError(msg: String, errorCode: Int)
        /**
         * Only a hide callback exists for the loading view here; there is no matching show
         * callback.
         */
        fun hideLoadingView()
    }

    interface Presenter : BasePresenter2<View2> {
        /**
         * Both arguments are nullable, unlike InvitationReplyContract.requestReplyPage, whose id
         * is non-null.
         */
        fun likeReply(id: String?, position: Int?)
        fun requestReplies(body: RequestBody)
    }
}
