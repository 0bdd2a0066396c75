/*
 * Exposes the home screen's course data calls: banners, course evaluations, hot products, upcoming
 * live chapters, the student profile, course and free-course details, learning history, product
 * paging and categories, enrolled courses, unread counts, and an alias looked up from device
 * details. Each method is a single requestService call with SchedulerUtils.ioToMain() composed on,
 * and no state is kept between calls.
 */
package com.welvozo.dnwx.ui.home.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.bean.UserInfoBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.easefun.polyv.livecloudclass.modules.bean.ChapterList
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.BannerBean
import com.welvozo.dnwx.bean.CourseInteractBean
import com.welvozo.dnwx.bean.FreeCourseBean
import com.welvozo.dnwx.bean.GTAliasBean
import com.welvozo.dnwx.bean.HotCourseBean
import com.welvozo.dnwx.bean.LearnRecordBean
import com.welvozo.dnwx.bean.MyCourseBean
import com.welvozo.dnwx.bean.NoticeNumBean
import com.welvozo.dnwx.bean.ProductBean
import com.welvozo.dnwx.bean.ProductTypeBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class CourseApi {

    /**
     * 获取轮播列表
     */
    fun getBanners(): Single<BaseBean<List<BannerBean>>>{
        return NetAppProvider.requestService.getBannerList().compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取课程互动
     */
    fun getCourseInteracts(): Single<BaseBean<List<CourseInteractBean>>> {
        return NetAppProvider.requestService.getIndexCourseEvaluationList().compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取热门课程
     */
    fun getHotCourses(): Single<BaseBean<List<HotCourseBean>>> {
        return NetAppProvider.requestService.getHotProduct().compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取最近的直播
     */
    fun getLatelyLiveCalendar(): Single<BaseBean<List<ChapterList>>> {
        // Upcoming lives are typed with ChapterList from the livecloudclass module, the same
        // package that supplies CourseDetailBean.
        return NetAppProvider.requestService.getLatelyLiveCalendar().compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(): Single<BaseBean<UserInfoBean>> {
        // The profile is typed with UserInfoBean from the base library rather than an app bean.
        return NetAppProvider.requestService.getStudentInfo().compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取课程详情
     */
    fun loadCourseDetail(node_id: String): Single<BaseBean<CourseDetailBean>> {
        // Course detail is looked up by node_id, while loadFreeCourseDetail uses course_id; both
        // yield the same CourseDetailBean type.
        return NetAppProvider.requestService.getCourseDetail(node_id).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取免费课程详情
     */
    fun loadFreeCourseDetail(course_id: String): Single<BaseBean<CourseDetailBean>> {
        return NetAppProvider.requestService.getFreeCourseDetail(course_id).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 根据设备信息获取别名
     */
    fun loadGtAlias(client_id: String, system_type: String, brand: String, model_number: String, size: String, mid: String): Single<BaseBean<GTAliasBean>> {
        // All six arguments are plain strings passed by position, in the service's order.
        return NetAppProvider.requestService.getMsgSendAlias(client_id, system_type, brand, model_number, size, mid).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取学习记录
     */
    fun loadLearnRecords(requestBody: RequestBody): Single<BaseBean<List<LearnRecordBean>>> {
        // Learning history takes a body built by the caller and, unlike loadFreeCourses, has no
        // paging arguments of its own.
        return NetAppProvider.requestService.getStudyHistory(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取免费课程列表
     */
    fun loadFreeCourses(page: Int, page_size: Int): Single<BaseBean<FreeCourseBean>> {
        return NetAppProvider.requestService.getFreeCoursePage(page, page_size).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取课程列表
     */
    fun loadProduct(id: String, page: Int, pageSize: Int, type: Int): Single<BaseBean<ProductBean>> {
        // The arguments are reordered here: callers pass id, page, pageSize, type, but getProducts
        // receives id, type, page, pageSize. For example, loadProduct("7", 1, 20, 2) calls
        // getProducts("7", 2, 1, 20).
        return NetAppProvider.requestService.getProducts(id, type, page, pageSize).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取课程分类
     */
    fun getProductTypes(): Single<BaseBean<List<ProductTypeBean>>> {
        // Categories here come from getProductCategorys, a different call from the
        // getFreeCourseProductCategories used in ProductTypeApi, though both return
        // ProductTypeBean lists.
        return NetAppProvider.requestService.getProductCategorys().compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取我的课程列表
     */
    fun getMyCourses(): Single<BaseBean<List<MyCourseBean>>> {
        return NetAppProvider.requestService.getStudentCourseList().compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取消息数量
     */
    fun getNoticeNum(): Single<BaseBean<NoticeNumBean>> {
        // Makes the same getUnreadMsgInfo call as NoticeApi.getNoticeNum.
        return NetAppProvider.requestService.getUnreadMsgInfo().compose(SchedulerUtils.ioToMain())
    }
}
