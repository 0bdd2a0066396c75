/*
 * Wraps the network service in plain methods that return RxJava Single values of BaseBean
 * responses for the detail presenter. Each method passes its argument unchanged to one service
 * call and returns the composed Single. Subscription, response-code checks and disposal are left
 * to the caller. Methods that take a RequestBody expect the caller to have encoded the body
 * already.
 */
package com.easefun.polyv.livecloudclass.modules.detail.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.easefun.polyv.livecloudclass.modules.bean.BookStoreLinkBean
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyv.livecloudclass.modules.bean.RecommendCourseBean
import com.easefun.polyv.livecloudclass.modules.net.NetPolyvProvider
import io.reactivex.Single
import okhttp3.RequestBody

// Each request is composed to run on the io scheduler and deliver on the main thread.
class PolyvDetailModel {

    /**
     * The body is passed through as received; the presenter forwards whatever its own caller
     * built.
     */
    fun addLookRecord(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetPolyvProvider.requestService
            .addLookRecord(requestBody).compose(SchedulerUtils.ioToMain())
    }


    fun cancelCollectCourse(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetPolyvProvider.requestService
            .cancelCollectCourse(requestBody).compose(SchedulerUtils.ioToMain())
    }

    fun collectCourse(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetPolyvProvider.requestService
            .collectCourse(requestBody).compose(SchedulerUtils.ioToMain())
    }

    fun getFreeCourseDetail(course_id: String): Single<BaseBean<CourseDetailBean>> {
        return NetPolyvProvider.requestService
            .getFreeCourseDetail(course_id).compose(SchedulerUtils.ioToMain())
    }

    /**
     * The id received here goes to the service's getCourseDetail call, and the presenter supplies
     * its node_id as this argument.
     */
    fun getPolyvDetail(note_id: String): Single<BaseBean<CourseDetailBean>> {
        return NetPolyvProvider.requestService
            .getCourseDetail(note_id).compose(SchedulerUtils.ioToMain())
    }

    fun getRecommendCourse(pid: String): Single<BaseBean<List<RecommendCourseBean>>> {
        return NetPolyvProvider.requestService
            .getRecommendCourse(pid).compose(SchedulerUtils.ioToMain())
    }

    fun getBookStoreLink(another_name: String): Single<BaseBean<List<BookStoreLinkBean>>> {
        return NetPolyvProvider.requestService
            .getBookStoreLink(another_name).compose(SchedulerUtils.ioToMain())
    }

    /**
     * Forwards to the service's evaluateChapter call with the body the presenter encodes from the
     * node id, the evaluation text and the grade.
     */
    fun evaluateCourse(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetPolyvProvider.requestService
            .evaluateChapter(requestBody).compose(SchedulerUtils.ioToMain())
    }

}
