/*
 * Reads free-course data through NetAppProvider.requestService2: a paged course search, one
 * course's detail and the cart list. Each call returns the service Single composed with
 * IoMainTransformerFactory's transformer, and the class holds no page or cache state.
 */
package com.welvozo.dnwx.ui.home.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.CartBean
import com.welvozo.dnwx.bean.FreeCourseBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

class FreeCourseRepository {

    /**
     * sort may be null (default order). page_no and size must be set by the caller.
     */
    fun getFreeCourses(
            pid: String,
            sort: Int?,
            page_no: Int,
            size: Int
    ): Single<BaseBean<FreeCourseBean>> {
        // getFreeCourses maps to searchFreeCourses and passes sort through even when it is null,
        // so the service call decides what a missing sort means.
        return NetAppProvider.requestService2.searchFreeCourses(
                pid,
                sort,
                page_no,
                size
        ).compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * This is the same service call as CourseRepository.getFreeCourseDetail.
     */
    fun getFreeCourseDetail(course_id: String): Single<BaseBean<CourseDetailBean>> {
        return NetAppProvider.requestService2.getFreeCourseDetail(
                course_id
        ).compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * getCart is identical to ProductRepository.getCart; both call getCartList.
     */
    fun getCart(): Single<BaseBean<List<CartBean>>> {
        return NetAppProvider.requestService2.getCartList()
                .compose(IoMainTransformerFactory.createTransformer())
    }
}
