/*
 * Defines the home screen: Presenter fires independent load requests for user info, notice count,
 * the Gt alias, banners, courses, chapters, products and learning records, and HomeView has one
 * show callback for each kind of result, plus showError. No request returns a value, so results
 * can reach the screen only through the view.
 */
package com.welvozo.dnwx.ui.home.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welletec.baselibs.bean.UserInfoBean
import com.easefun.polyv.livecloudclass.modules.bean.ChapterList
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.BannerBean
import com.welvozo.dnwx.bean.CourseInteractBean
import com.welvozo.dnwx.bean.FreeCourseList
import com.welvozo.dnwx.bean.HotCourseBean
import com.welvozo.dnwx.bean.LearnRecordBean
import com.welvozo.dnwx.bean.MyCourseBean
import com.welvozo.dnwx.bean.ProductList
import com.welvozo.dnwx.bean.ProductTypeBean

interface HomeContract {

    interface HomeView : LoadingView {

        fun showUserInfo(userInfo: UserInfoBean)

        fun showLearnRecords(records: List<LearnRecordBean>)

        fun showNoticeCount(count: String)

        fun showGtAlias(alias: String)

        /**
         * showCourseDetail and showCourseStatus share one signature: both take a nullable detail,
         * so the view must handle a missing course, and a Long position rather than an Int.
         */
        fun showCourseDetail(
                courseDetail: CourseDetailBean?,
                adapterPosition: Long
        )

        fun showChapters(chapterList: List<ChapterList>)

        fun showCourseStatus(
                courseDetail: CourseDetailBean?,
                adapterPosition: Long
        )

        fun showHomeFreeCourses(products: List<FreeCourseList>)

        fun showInteractCourses(products: List<CourseInteractBean>)

        fun showHomeProducts(products: List<ProductList>)

        fun showProductTypes(products: List<ProductTypeBean>)

        fun showBanners(banners: List<BannerBean>)

        fun showMyCourses(courses: List<MyCourseBean>)

        fun showHotCourses(hotCourses: List<HotCourseBean>)

        fun showError(
                msg: String,
                errorCode: Int
        )
    }

    interface Presenter : BasePresenter2<HomeView> {

        /**
         * The two detail requests are keyed by different ids: node_id here and course_id in
         * requestFreeCourseDetail.
         */
        fun requestCourseDetail(node_id: String)

        fun requestNoticeCount()

        fun requestUserInfo()

        fun requestMyCourses()

        fun requestFreeCourses()

        fun requestFreeCourseDetail(course_id: String)

        fun requestChapters()

        fun requestProductTypes()

        /**
         * requestGtAlias sends six plain strings; the view's matching callback, showGtAlias, takes
         * a single String.
         */
        fun requestGtAlias(
                client_id: String,
                system_type: String,
                brand: String,
                model_number: String,
                size: String,
                mid: String
        )

        /**
         * requestProducts is the only product request with an argument; requestProductTypes takes
         * none.
         */
        fun requestProducts(id: String)

        fun requestHotCourses()

        fun requestInteractCourses()

        fun requestLearnRecords()

        fun requestBanners()
    }
}
