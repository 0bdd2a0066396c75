/*
 * Serves a course page with three calls on NetAppProvider.getRequestService2(): a node's detail,
 * the node list of a course, and detail for a course id. Each Single goes through the shared
 * IoMainTransformerFactory transformer before it is returned.
 */
package com.welvozo.dnwx.ui.study.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyv.livecloudclass.modules.bean.StudyLBCourseListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class CourseRepository {

  fun requestCourseDetail(node_id: String): Single<BaseBean<CourseDetailBean>> {
    return NetAppProvider.getRequestService2()
      .getCourseDetail(node_id)

      .compose(IoMainTransformerFactory.createTransformer())
  }

  /**
   * 获取学习路吧课程列表信息
   */
  fun requestStudyLBCourseList(requestBody: RequestBody): Single<BaseBean<List<StudyLBCourseListBean>>> {
    // This is the same call as StudyLBRepository.requestStudyLBCourseList.
    return NetAppProvider.getRequestService2().getDirectoryNodeListByCourse(requestBody)
      .compose(IoMainTransformerFactory.createTransformer())
  }

  //根据课程ID请求课程详情
  fun requestCourseById(course_id: String): Single<BaseBean<CourseDetailBean>> {
    // This calls getLastStudyNode, not getCourseDetail, with the course id, yet it yields the same
    // CourseDetailBean type.
    return NetAppProvider.getRequestService2().getLastStudyNode(course_id)
      .compose(IoMainTransformerFactory.createTransformer())
  }
}
