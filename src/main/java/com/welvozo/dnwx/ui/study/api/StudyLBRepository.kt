/*
 * Loads a course's node list through getDirectoryNodeListByCourse, the same call as
 * CourseRepository.requestStudyLBCourseList, and returns the Single after the shared
 * IoMainTransformerFactory transformer.
 */
package com.welvozo.dnwx.ui.study.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.StudyLBCourseListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class StudyLBRepository {

  /**
   * 获取学习路吧课程列表信息
   */
  fun requestStudyLBCourseList(requestBody: RequestBody): Single<BaseBean<List<StudyLBCourseListBean>>> {
    return NetAppProvider.getRequestService2().getDirectoryNodeListByCourse(requestBody)
      .compose(IoMainTransformerFactory.createTransformer())
  }
}
