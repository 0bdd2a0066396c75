/*
 * Defines the view and presenter pair for a collections screen holding two lists, articles and
 * courses. For each list the view has set, append, empty and end-of-paging callbacks, while the
 * presenter loads pages, fetches a course detail by node id and deletes batches of ids.
 */
package com.welvozo.dnwx.ui.mine.mvp.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.CollectCourseBean
import com.welvozo.dnwx.bean.CollectInformation

interface CollectContract {

    interface View2 : LoadingView {
        fun setInformationList(list: List<CollectInformation>)
        fun addInformationList(list: List<CollectInformation>)
        fun showInformationEmpty()
        fun loadMoreInformationEnd()
        fun setCourseList(list: List<CollectCourseBean>)
        fun addCourseList(list: List<CollectCourseBean>)
        fun showCourseEmpty()
        fun loadMoreCourseEnd()
        fun showCourseDetail(courseDetail: CourseDetailBean)
        fun deleteCollectSuccess(msg: String)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        /**
         * page is nullable, so every implementation has to decide what a null page means before
         * calling a model that takes a plain Int.
         */
        fun loadCollectInformation(page: Int?)
        fun loadCollectCourses(page: Int?)
        fun loadCourseDetail(node_id: String)
        /**
         * Ids travel as one ArrayList, so several articles are removed in a single request.
         */
        fun deleteCollectArticles(article_ids: ArrayList<String>)
        fun deleteCollectCourses(course_id: ArrayList<String>)
    }
}
