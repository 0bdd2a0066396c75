/*
 * Backs live-course viewing with four calls on NetAppProvider.getRequestService2(): rating a node,
 * adding a look record, loading live course info and setting a study target. Every method takes a
 * caller-built RequestBody and returns the service's Single after the shared
 * IoMainTransformerFactory transformer.
 */
package com.welvozo.dnwx.ui.study.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.StudyZBCourseListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class LookRecordRepository {

  fun evaluateDirectoryNode(requestBody: RequestBody): Single<BaseBean<Any>> {
    return NetAppProvider.getRequestService2().evaluateDirectoryNode(requestBody)
      .compose(IoMainTransformerFactory.createTransformer())
  }
  fun addLookRecord(requestBody: RequestBody): Single<BaseBean<Any>> {
    return NetAppProvider.getRequestService2().addLookRecord(requestBody)
      .compose(IoMainTransformerFactory.createTransformer())
  }

  /**
   * 获取直播课程信息
   */
  fun requestZBCourse(requestBody: RequestBody):  Single<BaseBean<StudyZBCourseListBean>> {
    // Unlike the other three methods, this one returns typed data, a StudyZBCourseListBean, rather
    // than Any.
    return NetAppProvider.getRequestService2().getDirectoryNodeListByLiveCourse(requestBody)
      .compose(IoMainTransformerFactory.createTransformer())
  }

  /**
   * Sets the study target. The data comes back typed Any, so callers use only the server
   * message.
   */
  fun setStudyTarget(requestBody: RequestBody):  Single<BaseBean<Any>> {
    return NetAppProvider.getRequestService2().setStudyTarget(requestBody)
      .compose(IoMainTransformerFactory.createTransformer())
  }
}
