package com.welvozo.dnwx.ui.study.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyv.livecloudclass.modules.bean.StudyLBCourseListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

class CourseRepository {

  fun requestCourseDetail(node_id: String): i0<BaseBean<CourseDetailBean>> {
    // Uses the same node-id endpoint as ChapterRepository.requestCourseDetail, so keep the two in
    // step.
    return NetAppProvider.getRequestService2()
      .getCourseDetail(node_id)

      .a(IoMainTransformerFactory.createTransformer())
  }

  /**
   * 获取学习路吧课程列表信息
   */
  fun requestStudyLBCourseList(requestBody: RequestBody): i0<BaseBean<List<StudyLBCourseListBean>>> {
    return NetAppProvider.getRequestService2().getStudyLBCourseList(requestBody)
      .a(IoMainTransformerFactory.createTransformer())
  }

  //根据课程ID请求课程详情
  fun requestCourseById(course_id: String): i0<BaseBean<CourseDetailBean>> {
    // Looks the course up by course id rather than node id, but the result type matches
    // requestCourseDetail.
    return NetAppProvider.getRequestService2().getCourseById(course_id)
      .a(IoMainTransformerFactory.createTransformer())
  }
}
