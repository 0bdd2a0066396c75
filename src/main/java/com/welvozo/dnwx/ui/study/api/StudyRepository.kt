/*
 * Gathers the study module's network calls in one place. Each method forwards its argument
 * unchanged to the matching call on NetAppProvider.getRequestService2(). It then composes the
 * resulting Single with the IoMainTransformerFactory transformer, so every method returns a Single
 * of BaseBean around the response type and the class holds no state of its own.
 */
package com.welvozo.dnwx.ui.study.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyv.livecloudclass.modules.bean.StudyLBCourseListBean
import com.welvozo.dnwx.bean.OnLineAskInfoBean
import com.welvozo.dnwx.bean.StudyCourseBean
import com.welvozo.dnwx.bean.StudyProductBean
import com.welvozo.dnwx.bean.StudyZBCourseListBean
import com.welvozo.dnwx.bean.TargetRemindBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * Describe ： 学习模块仓库类 Project API 层
 */
class StudyRepository {
    /**
     * 获取学习产品列表 Project API调用
     */
    fun fetchStudyProducts(): Single<BaseBean<List<StudyProductBean>>> {
        return NetAppProvider.getRequestService2().getStudyProductList()
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取学习模块里的课程列表 Project API调用
     */
    fun fetchStudyCourses(requestBody: RequestBody): Single<BaseBean<List<StudyCourseBean>>> {
        // The body is forwarded exactly as the caller built it; no fields are added here.
        return NetAppProvider.getRequestService2().getStudyCourseList(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取学习模块里的LB课程列表 Project API调用
     */
    fun fetchLiveCourseList(requestBody: RequestBody): Single<BaseBean<List<StudyLBCourseListBean>>> {
        return NetAppProvider.getRequestService2().getDirectoryNodeListByCourse(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Fetches the live course directory list for the given body, wrapped in a single
     * StudyZBCourseListBean rather than in a list.
     */
    fun fetchZbCourseList(requestBody: RequestBody): Single<BaseBean<StudyZBCourseListBean>> {
        return NetAppProvider.getRequestService2().getDirectoryNodeListByLiveCourse(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 保存多条学习记录 Project API调用
     */
    fun addStudyRecordList(requestBody: RequestBody): Single<BaseBean<Any>> {
        // The response payload is typed Any, so callers get no typed data beyond the BaseBean
        // wrapper.
        return NetAppProvider.getRequestService2().addStudyRecordList(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 目标提醒
     */
    fun fetchTargetRemind(): Single<BaseBean<TargetRemindBean>> {
        return NetAppProvider.getRequestService2().getTodayStudyTarget()
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取在线问答
     */
    fun fetchOnLineAsk(product_id: String): Single<BaseBean<OnLineAskInfoBean>> {
        return NetAppProvider.getRequestService2().getChatRoomInfo(product_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 根据课程节点【获取课程详情】
     */
    fun fetchCourseDetailByNode(node_id: String): Single<BaseBean<CourseDetailBean>> {
        // Uses the same service call and result type as
        // LiveCourseRepository.fetchCourseDetailByNode.
        return NetAppProvider.getRequestService2().getCourseDetail(node_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 根据课程id【获取课程详情】
     */
    fun fetchCourseDetail(course_id: String): Single<BaseBean<CourseDetailBean>> {
        // Looks up by course id through getLastStudyNode, unlike fetchCourseDetailByNode, yet
        // yields the same CourseDetailBean type.
        return NetAppProvider.getRequestService2().getLastStudyNode(course_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }


}
