/*
 * Wraps two calls on the service from NetAppProvider.getRequestService2(): a paged answer list for
 * one question, and posting an answer. Each result passes through the shared
 * IoMainTransformerFactory transformer before it is returned.
 */
package com.welvozo.dnwx.ui.study.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.CourseAnswerBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class AnswerRepository {

  /**
   * 回答列表
   */
  fun requestAnswers(
    question_id: String, page: Int, size: Int
  ): Single<BaseBean<CourseAnswerBean>> {
    // The repository does no paging itself, so the caller picks page and size.
    return NetAppProvider.getRequestService2()
      .getMyQuestionFeedbackList(question_id,page,size)

      .compose(IoMainTransformerFactory.createTransformer())
  }

  /**
   * The request body is passed on unchanged, so the caller builds all its fields.
   */
  fun addAnswer(requestBody: RequestBody): Single<BaseBean<Any>> {
    return NetAppProvider.getRequestService2().addAnswer(requestBody)
      .compose(IoMainTransformerFactory.createTransformer())
  }


}
