/*
 * Declares the presenter and view pair for node comments: paged loading, with page defaulting to
 * 1, and deletion by a list of ids. Results come back through list, load-more, empty, success and
 * error callbacks.
 */
package com.welvozo.dnwx.ui.study.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.BackCommentList

interface CommentContract {

  interface CommentPresenter2 : BasePresenter2<CommentView> {
    fun deleteComments(ids: ArrayList<String>)
    fun requestComments(nodeId: String, page: Int?=1)
  }

  interface CommentView : LoadingView {
    fun showComments(list: List<BackCommentList>)

    fun setLoadComplete()
    fun setLoadMore(bean: List<BackCommentList>)
    fun onCommentSuccess(s: String)

    fun freshEmpty()

    fun showError(msg: String, errorCode: Int)
  }
}
