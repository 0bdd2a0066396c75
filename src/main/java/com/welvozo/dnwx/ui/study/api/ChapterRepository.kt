/*
 * Groups three chapter-screen calls on NetAppProvider.getRequestService2(): the chapter list, one
 * node's course detail, and live calendar entries. Each returns the service's Single after the
 * shared IoMainTransformerFactory transformer, so callers only subscribe and read the BaseBean.
 */
package com.welvozo.dnwx.ui.study.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.ChapterList
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.ZBCalenderBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class ChapterRepository {

  /**
   * 获取路吧课程章节列表
   */
  fun requestChapters(requestBody: RequestBody): Single<BaseBean<List<ChapterList>>> {
    return NetAppProvider.getRequestService2().getChapters(requestBody)
      .compose(IoMainTransformerFactory.createTransformer())
  }
  /**
   * This is the same service call as CourseRepository.requestCourseDetail and is also keyed by
   * node id.
   */
  fun requestCourseDetail(node_id: String): Single<BaseBean<CourseDetailBean>> {
    return NetAppProvider.getRequestService2()
      .getCourseDetail(node_id)

      .compose(IoMainTransformerFactory.createTransformer())
  }

  /**
   * 获取路吧课程直播日历信息
   */
  fun requestCalendar(requestBody: RequestBody): Single<BaseBean<List<ZBCalenderBean>>> {
    return NetAppProvider.getRequestService2().getCalendar(requestBody)
      .compose(IoMainTransformerFactory.createTransformer())
  }
}
