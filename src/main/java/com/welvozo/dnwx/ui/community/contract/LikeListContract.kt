/*
 * Pairs a view and a presenter for a list of likes. Items arrive as LikeList lists through
 * showLikes or setLoadMore.
 */
package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.LikeList
import okhttp3.RequestBody

interface LikeListContract {

    interface View2 : LoadingView {
        fun hideRefresh()
        fun showLikes(list: List<LikeList>)
        fun freshEmpty()
        fun setLoadComplete()
        fun setLoadMore(bean: List<LikeList>)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestLikes(body: RequestBody)
        /**
         * Both the id and the position are nullable, so a cancel can be issued without a row
         * position.
         */
        fun cancelLike(id: String?, position: Int?)
    }
}
