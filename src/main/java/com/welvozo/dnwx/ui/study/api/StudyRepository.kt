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
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * Describe ： 学习模块仓库类 Project API 层
 */
class StudyRepository {
    /**
     * 获取学习产品列表 Project API调用
     */
    fun fetchStudyProducts(): i0<BaseBean<List<StudyProductBean>>> {
        // Each call fetches the service from NetAppProvider.getRequestService2() anew and passes a
        // new IoMainTransformerFactory.createTransformer() to a; new endpoints here follow the
        // same shape.
        return NetAppProvider.getRequestService2().getStudyProductList()
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取学习模块里的课程列表 Project API调用
     */
    fun fetchStudyCourses(requestBody: RequestBody): i0<BaseBean<List<StudyCourseBean>>> {
        return NetAppProvider.getRequestService2().getStudyCourseList(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取学习模块里的LB课程列表 Project API调用
     */
    fun fetchLiveCourseList(requestBody: RequestBody): i0<BaseBean<List<StudyLBCourseListBean>>> {
        return NetAppProvider.getRequestService2().getStudyLBCourseList(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Unlike the two list calls above, this returns a single StudyZBCourseListBean.
     * LiveCourseRepository has an identical method, so endpoint changes belong in both.
     */
    fun fetchZbCourseList(requestBody: RequestBody): i0<BaseBean<StudyZBCourseListBean>> {
        return NetAppProvider.getRequestService2().getStudyZBCourseList(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 课程详情 答题 Project API调用
     */
    fun submitAnswer(requestBody: RequestBody): i0<BaseBean<Any>> {
        // The body is typed Any, so only the BaseBean wrapper carries typed fields.
        return NetAppProvider.getRequestService2().submitCourseAnswer(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 目标提醒
     */
    fun fetchTargetRemind(): i0<BaseBean<TargetRemindBean>> {
        return NetAppProvider.getRequestService2().getTargetRemind()
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取在线问答
     */
    fun fetchOnLineAsk(product_id: String): i0<BaseBean<OnLineAskInfoBean>> {
        // product_id is forwarded unchecked; an empty id still produces a request.
        return NetAppProvider.getRequestService2().getOnLineAskInfo(product_id)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 根据课程节点【获取课程详情】
     */
    fun fetchCourseDetailByNode(node_id: String): i0<BaseBean<CourseDetailBean>> {
        // Two lookups yield the same CourseDetailBean: this one keys on a node id,
        // fetchCourseDetail on a course id, through separate service calls.
        return NetAppProvider.getRequestService2().getCourseDetail(node_id)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 根据课程id【获取课程详情】
     */
    fun fetchCourseDetail(course_id: String): i0<BaseBean<CourseDetailBean>> {
        return NetAppProvider.getRequestService2().getCourseDetailById(course_id)
            .a(IoMainTransformerFactory.createTransformer())
    }


}
