/*
 * Lists a node's questions page by page and posts new ones, through
 * NetAppProvider.getRequestService2() and the shared IoMainTransformerFactory transformer.
 */
package com.welvozo.dnwx.ui.study.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.BackQuizBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class QuizRepository {

  /**
   * 提问列表
   */
  fun requestQuizzes(
    node_id: String, page: Int, size: Int
  ): Single<BaseBean<BackQuizBean>> {
    return NetAppProvider.getRequestService2()
      .getQuizzes(node_id,page,size)

      .compose(IoMainTransformerFactory.createTransformer())
  }

  /**
   * This is the same service call as CourseStudyRepository.addQuiz, and the body is passed on
   * unchanged.
   */
  fun addQuiz(requestBody: RequestBody): Single<BaseBean<Any>> {
    return NetAppProvider.getRequestService2().addQuiz(requestBody)
      .compose(IoMainTransformerFactory.createTransformer())
  }


}
