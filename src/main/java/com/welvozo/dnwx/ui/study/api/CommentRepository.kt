/*
 * Fetches a node's comments a page at a time and deletes several course evaluations in one
 * request. Both go through NetAppProvider.getRequestService2() and the shared
 * IoMainTransformerFactory transformer.
 */
package com.welvozo.dnwx.ui.study.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.BackCommentBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class CommentRepository {
  fun requestComments(
    node_id: String, page: Int,  size: Int
  ): Single<BaseBean<BackCommentBean>> {
    return NetAppProvider.getRequestService2()
      .getComments(node_id,page,size)

      .compose(IoMainTransformerFactory.createTransformer())
  }

  /**
   * The ids to delete travel inside the caller-built body, and the result data is typed Any.
   */
  fun batchDeleteMyCourseEvaluation(requestBody: RequestBody): Single<BaseBean<Any>> {
    return NetAppProvider.getRequestService2().batchDeleteMyCourseEvaluation(requestBody)
      .compose(IoMainTransformerFactory.createTransformer())
  }


}
