package com.welvozo.dnwx.ui.study.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.StudyZBCourseListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

class LookRecordRepository {

  fun requestLookRecords(requestBody: RequestBody): i0<BaseBean<Any>> {
    return NetAppProvider.getRequestService2().getLookRecords(requestBody)
      .a(IoMainTransformerFactory.createTransformer())
  }
  fun addLookRecord3(requestBody: RequestBody): i0<BaseBean<Any>> {
    return NetAppProvider.getRequestService2().addLookRecord(requestBody)
      .a(IoMainTransformerFactory.createTransformer())
  }

  /**
   * 获取直播课程信息
   */
  fun requestZBCourse(requestBody: RequestBody):  i0<BaseBean<StudyZBCourseListBean>> {
    // Only this call returns a typed bean. The other three calls here return data typed Any.
    return NetAppProvider.getRequestService2().getZBCourse(requestBody)
      .a(IoMainTransformerFactory.createTransformer())
  }

  /**
   * CourseStudyView.showTargetRemind expects a TargetRemindBean, but this call hands back Any, so
   * the data has to be mapped first.
   */
  fun requestTargetRemind(requestBody: RequestBody):  i0<BaseBean<Any>> {
    return NetAppProvider.getRequestService2().getTargetRemind(requestBody)
      .a(IoMainTransformerFactory.createTransformer())
  }
}
