/*
 * Serves a list of the student's course evaluations: a paged fetch from getMyCourseEvaluationList,
 * batch deletion through batchDeleteMyCourseEvaluation, and a course detail lookup by node id.
 * Each call fetches the service anew from getRequestService2() and composes
 * IoMainTransformerFactory's transformer, and nothing is cached between calls.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.CommentBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.Single

import okhttp3.RequestBody

class CommentModel {

    /**
     * page and pageSize are passed through unchecked, so keeping them in range is up to the
     * caller.
     */
    fun fetchComments(page: Int, pageSize: Int): Single<BaseBean<CommentBean>> {
        // The whole page arrives as one CommentBean, not as a list.
        return NetAppProvider.getRequestService2()
            .getMyCourseEvaluationList(page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * The body is sent as the caller built it; nothing is validated here.
     */
    fun submitBody(requestBody: RequestBody): Single<BaseBean<Any>> {
        // Despite its name, submitBody deletes evaluations, since it targets
        // batchDeleteMyCourseEvaluation.
        return NetAppProvider.getRequestService2()
            .batchDeleteMyCourseEvaluation(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Takes a node id, not a course id; DownloadManageModel looks up details by course id through a
     * different endpoint.
     */
    fun fetchCourseDetail(node_id: String): Single<BaseBean<CourseDetailBean>> {
        return NetAppProvider.getRequestService2()
            .getCourseDetail(node_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
