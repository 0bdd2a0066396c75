/*
 * Declares the contract for the user's comment list: paged loading, batch deletion and opening a
 * course detail. The view gets list states through showCommentList, setLoadMore, setLoadComplete
 * and freshEmpty, and a message through showCommentResult. showCourseDetail hands back a Long
 * courseId, while the request sends a String node id.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.CommentListBean

interface CommentContract {

    interface View2 : LoadingView {
        fun showCommentList(comments: List<CommentListBean>)
        fun showError(msg: String, errorCode: Int)
        fun showCommentResult(result: String)
        fun setLoadMore(bean: List<CommentListBean>)
        fun setLoadComplete()
        fun freshEmpty()

        fun showCourseDetail(courseDetail: CourseDetailBean?, courseId: Long)
    }

    interface Presenter : BasePresenter2<View2> {

        fun requestCommentList(page: Int?)

        /**
         * Deletion takes a list of ids. Opening a chapter takes its node id.
         */
        fun deleteComments(ids: ArrayList<String>)

        fun requestCourseDetail(node_id: String)
    }
}
