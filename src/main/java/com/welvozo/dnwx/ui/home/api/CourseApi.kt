package com.welvozo.dnwx.ui.home.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.bean.UserInfoBean
import com.welletec.baselibs.scheduler.SchedulerUtils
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

/**
 * Holds no state. Every method only forwards to NetAppProvider.requestService and applies the same
 * SchedulerUtils.ioToMain() transformer, so instances are interchangeable.
 */
class CourseApi {

    /**
     * 获取轮播列表
     */
    fun getBanners(): Single<BaseBean<List<BannerBean>>>{
        return NetAppProvider.requestService.getBanners().compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取课程互动
     */
    fun getCourseInteracts(): Single<BaseBean<List<CourseInteractBean>>> {
        return NetAppProvider.requestService.getCourseInteracts().compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取热门课程
     */
    fun getHotCourses(): Single<BaseBean<List<HotCourseBean>>> {
        return NetAppProvider.requestService.getHotCourses().compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取章节列表
     */
    fun getChapterList(): Single<BaseBean<List<ChapterList>>> {
        return NetAppProvider.requestService.getChapterList().compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(): Single<BaseBean<UserInfoBean>> {
        return NetAppProvider.requestService.getUserInfo().compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取课程详情
     */
    fun loadCourseDetail(node_id: String): Single<BaseBean<CourseDetailBean>> {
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
        // All six arguments are plain strings passed by position. Swapping two still compiles, so
        // keep this order matching the service's loadGtAlias signature.
        return NetAppProvider.requestService.loadGtAlias(client_id, system_type, brand, model_number, size, mid).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取学习记录
     */
    fun loadLearnRecords(requestBody: RequestBody): Single<BaseBean<List<LearnRecordBean>>> {
        return NetAppProvider.requestService.loadLearnRecords(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取免费课程列表
     */
    fun loadFreeCourses(page: Int, page_size: Int): Single<BaseBean<FreeCourseBean>> {
        // page and page_size are forwarded as given, with no range check here.
        return NetAppProvider.requestService.loadFreeCourses(page, page_size).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取课程列表
     */
    fun loadProduct(id: String, page: Int, pageSize: Int, type: Int): Single<BaseBean<ProductBean>> {
        // page, pageSize and type are all Int. A swapped pair still compiles, so keep this order
        // aligned with the service signature.
        return NetAppProvider.requestService.loadProduct(id, page, pageSize, type).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取课程分类
     */
    fun getProductTypes(): Single<BaseBean<List<ProductTypeBean>>> {
        // This calls getProductTypes, while ProductTypeApi.getProductTypes calls
        // getProductTypeList. Despite the shared name and return type, they reach different
        // service methods.
        return NetAppProvider.requestService.getProductTypes().compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取我的课程列表
     */
    fun getMyCourses(): Single<BaseBean<List<MyCourseBean>>> {
        return NetAppProvider.requestService.getMyCourses().compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取消息数量
     */
    fun getNoticeNum(): Single<BaseBean<NoticeNumBean>> {
        // Same service call as NoticeApi.getNoticeNum, with the same return type, so either class
        // yields the same Single.
        return NetAppProvider.requestService.getNoticeNum().compose(SchedulerUtils.ioToMain())
    }
}
