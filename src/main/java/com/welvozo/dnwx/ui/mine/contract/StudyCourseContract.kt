/*
 * Declares the study course contract with live and playback requests, each taking a col string.
 * Live courses come back as a single StudyZBCourseListBean, while playback courses come back as a
 * list of StudyLBCourseListBean.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.StudyLBCourseListBean
import com.welvozo.dnwx.bean.StudyZBCourseListBean

interface StudyCourseContract {

    interface View2 : LoadingView {
        fun showError(msg: String, errorCode: Int)
        fun showLiveCourses(courses: StudyZBCourseListBean)
        fun showPlaybackCourses(courses: List<StudyLBCourseListBean>)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestLiveCourses(col: String)
        fun requestPlaybackCourses(col: String)
    }
}
