package com.welvozo.dnwx.ui.study.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

class CourseStudyRepository {

  /**
   * Both calls return data typed Any, so callers cast or parse the result themselves.
   */
  fun requestStudyCourses(requestBody: RequestBody): i0<BaseBean<Any>> {
    return NetAppProvider.getRequestService2().getStudyCourses(requestBody)
      .a(IoMainTransformerFactory.createTransformer())
  }
  fun requestStudyProducts(requestBody: RequestBody): i0<BaseBean<Any>> {
    return NetAppProvider.getRequestService2().getStudyProducts(requestBody)
      .a(IoMainTransformerFactory.createTransformer())
  }
}
