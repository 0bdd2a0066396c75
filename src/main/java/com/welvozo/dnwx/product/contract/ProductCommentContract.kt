/*
 * Declares the view and presenter pair for paged product comments. The view shows a first list,
 * appends later pages, marks loading finished or resets to empty, and shows errors with a code.
 */
package com.welvozo.dnwx.product.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.ProductCommentList

interface ProductCommentContract {
  interface View2 : LoadingView {
    fun showComments(comments: List<ProductCommentList>)
    //刷新当前页面
    fun freshEmpty()
    //加载结束
    fun setLoadComplete()
    //添加评论
    fun setLoadMore(bean: List<ProductCommentList>)
    fun showError(msg: String, errorCode: Int)
  }

  interface Presenter : BasePresenter2<View2> {
    /**
     * page is nullable here, while the repository's page is a plain Int, so a null must be
     * resolved before the request.
     */
    fun loadComments(id: String,page:Int?)
  }
}
