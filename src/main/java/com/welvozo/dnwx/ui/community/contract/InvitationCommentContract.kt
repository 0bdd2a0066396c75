/*
 * Pairs a view and a presenter for a post's comments. The presenter loads comments, replies and
 * further pages from request bodies, and can like, delete or submit comments. The view shows the
 * results and the loading, empty and no-more states.
 */
package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.InvitationComment
import com.welvozo.dnwx.bean.InvitationCommentBean
import okhttp3.RequestBody

interface InvitationCommentContract {

    interface View2 : LoadingView {
        /**
         * showComment and showReply both take a whole InvitationCommentBean, while setLoadMore
         * takes only a List of InvitationComment items.
         */
        fun showComment(bean: InvitationCommentBean)
        fun showReply(bean: InvitationCommentBean)
        fun freshEmpty()
        fun hideRefresh()
        fun showLoadingView()
        fun hideLoadingView()
        fun showNoMore()
        fun setLoadComplete()
        fun setLoadMore(bean: List<InvitationComment>)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestComments(body: RequestBody)
        fun requestReplies(body: RequestBody)
        fun requestMoreComments(body: RequestBody)
        /**
         * likeComment carries a nullable row position, but deleteComment takes only the id, so a
         * deletion reports no row position.
         */
        fun likeComment(id: String, position: Int?)
        fun deleteComment(id: String)
        fun submitComment(body: RequestBody)
    }
}
