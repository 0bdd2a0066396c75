package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.InvitationComment
import com.welvozo.dnwx.bean.InvitationCommentBean
import okhttp3.RequestBody

interface InvitationReplyContract {

    interface View2 : LoadingView {
        /**
         * A single comment arrives as InvitationComment, while showCommentDetail receives the full
         * bean.
         */
        fun showComment(bean: InvitationComment)
        fun showCommentDetail(bean: InvitationCommentBean)
        fun hideRefresh()
        fun showLoadingView()
        fun showNoMore()
        fun freshEmpty()
        fun setLoadComplete()
        fun setLoadMore(bean: List<InvitationComment>)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestReplies(body: RequestBody)
        fun requestMoreReplies(body: RequestBody)
        fun requestComments(body: RequestBody)
        /**
         * The id must be non-null, but the row position may be null.
         */
        fun likeReply(id: String, position: Int?)
        fun submitReply(body: RequestBody)
    }
}
