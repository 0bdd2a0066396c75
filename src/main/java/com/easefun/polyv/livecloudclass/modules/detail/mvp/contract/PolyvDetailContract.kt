/*
 * Defines the two sides of the course detail screen. The presenter interface takes ids, or a
 * prebuilt request body, and starts network requests. The view interface receives parsed results,
 * server messages or an error. A presenter is typed to this view through BasePresenter2, and the
 * view gets its loading controls from LoadingView.
 */
package com.easefun.polyv.livecloudclass.modules.detail.mvp.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.BookStoreLinkBean
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyv.livecloudclass.modules.bean.RecommendCourseBean
import okhttp3.RequestBody

interface PolyvDetailContract {

    interface Presenter : BasePresenter2<View> {

        fun requestCancelCollect(course_id: String)

        fun requestCollectCourse(course_id: String)

        fun requestFreeCourseDetail(course_id: String)

        fun requestPolyvDetail(node_id: String)

        fun requestRecommendCourse(pid: String)

        fun requestBookStoreLink(another_name: String)

        /**
         * Unlike the other requests, this one takes an already built body rather than ids, so the
         * caller chooses its fields.
         */
        fun requestAddLookRecord(requestBody: RequestBody)

        fun requestEvaluate(node_id:String,node_evaluation:String,node_grade:Int)
    }

    interface View : LoadingView {

        fun cancelCollectSuccess(msg: String)

        fun collectSuccess(msg: String)

        fun getPolyvDetail(bean: CourseDetailBean)

        fun getRecommendCourse(bean: List<RecommendCourseBean>)

        fun getBookStoreLink(bean: List<BookStoreLinkBean>)

        fun addLookRecord(msg: String)

        fun evaluateCourseSuccess(msg: String)

        /**
         * Receives both responses carrying a non-zero code and failed requests, each with a
         * message and a code.
         */
        fun showError(msg: String, errorCode: Int)

    }
}
