/*
 * Posts a study note or a question. Each method forwards the caller-built RequestBody to
 * NetAppProvider.getRequestService2() and returns the Single after the shared
 * IoMainTransformerFactory transformer.
 */
package com.welvozo.dnwx.ui.study.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class CourseStudyRepository {

  fun installStudyNote(requestBody: RequestBody): Single<BaseBean<Any>> {
    return NetAppProvider.getRequestService2().installStudyNote(requestBody)
      .compose(IoMainTransformerFactory.createTransformer())
  }
  /**
   * This is the same service call as QuizRepository.addQuiz.
   */
  fun addQuiz(requestBody: RequestBody): Single<BaseBean<Any>> {
    return NetAppProvider.getRequestService2().addQuiz(requestBody)
      .compose(IoMainTransformerFactory.createTransformer())
  }
}
