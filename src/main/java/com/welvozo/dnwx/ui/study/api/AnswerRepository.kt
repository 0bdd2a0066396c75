package com.welvozo.dnwx.ui.study.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.CourseAnswerBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

class AnswerRepository {

  /**
   * 回答列表
   */
  fun requestAnswers(
    question_id: String, page: Int, size: Int
  ): i0<BaseBean<CourseAnswerBean>> {
    // question_id, page and size pass to the service unchanged. Each call returns the whole
    // CourseAnswerBean for that one page.
    return NetAppProvider.getRequestService2()
      .getAnswers(question_id,page,size)

      .a(IoMainTransformerFactory.createTransformer())
  }

  fun addAnswer(requestBody: RequestBody): i0<BaseBean<Any>> {
    return NetAppProvider.getRequestService2().addAnswer(requestBody)
      .a(IoMainTransformerFactory.createTransformer())
  }


}
