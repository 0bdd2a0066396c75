/*
 * Exposes course actions as Singles: book-store links, course detail, collect and cancel collect,
 * chapter evaluation, watch records and recommendations. Each method forwards one argument to a
 * service call and composes the result with IoMainTransformerFactory's transformer before
 * returning it. The write actions take a ready RequestBody and return BaseBean<Any>, so callers
 * build the body themselves and get back only the wrapper, not a typed payload.
 */
package com.welvozo.dnwx.ui.home.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.BookStoreLinkBean
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyv.livecloudclass.modules.bean.RecommendCourseBean
import com.easefun.polyv.livecloudclass.modules.net.NetPolyvProvider
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * Every method uses NetPolyvProvider.requestService except getFreeCourseDetail, which goes
 * through NetAppProvider.requestService2.
 */
class CourseRepository {
    fun getBookStoreLinks(another_name: String): Single<BaseBean<List<BookStoreLinkBean>>> {
        return NetPolyvProvider.requestService.getBookStoreLink(
                another_name
        ).compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * This is the same service call as FreeCourseRepository.getFreeCourseDetail.
     */
    fun getFreeCourseDetail(course_id: String): Single<BaseBean<CourseDetailBean>> {
        return NetAppProvider.requestService2.getFreeCourseDetail(
                course_id
        ).compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * collectCourse and cancelCollectCourse are a pair on the same service; this class does not
     * track whether a course is collected, so choosing which one to call is left to the caller.
     */
    fun collectCourse(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetPolyvProvider.requestService.collectCourse(requestBody).compose(
                IoMainTransformerFactory.createTransformer()
        )
    }

    fun evaluateCourse(requestBody: RequestBody): Single<BaseBean<Any>> {
        // evaluateCourse calls evaluateChapter on the service, not a course-level endpoint; the
        // node fields that CourseActionContract.requestEvaluate takes as separate arguments reach
        // the server only inside this body.
        return NetPolyvProvider.requestService.evaluateChapter(requestBody).compose(
                IoMainTransformerFactory.createTransformer()
        )
    }

    fun addLookRecord(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetPolyvProvider.requestService.addLookRecord(requestBody).compose(
                IoMainTransformerFactory.createTransformer()
        )
    }

    fun cancelCollectCourse(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetPolyvProvider.requestService.cancelCollectCourse(requestBody)
                .compose(IoMainTransformerFactory.createTransformer())
    }

    fun getRecommendCourses(pid: String): Single<BaseBean<List<RecommendCourseBean>>> {
        return NetPolyvProvider.requestService.getRecommendCourse(pid)
                .compose(IoMainTransformerFactory.createTransformer())
    }
}
