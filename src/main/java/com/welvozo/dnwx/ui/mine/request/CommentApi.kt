package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.CommentBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.i0

import okhttp3.RequestBody

class CommentApi {

    /**
     * page and pageSize are passed through unchecked, so keeping them in range is up to the
     * caller.
     */
    fun fetchComments(page: Int, pageSize: Int): i0<BaseBean<CommentBean>> {
        return NetAppProvider.getRequestService2()
            .getComments(page, pageSize)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * The body is sent as the caller built it; nothing is validated here.
     */
    fun submitComment(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .submitComment(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Takes a node id, not a course id; CourseDetailApi looks up details by course id through a
     * different endpoint.
     */
    fun fetchCourseDetail(node_id: String): i0<BaseBean<CourseDetailBean>> {
        return NetAppProvider.getRequestService2()
            .getCourseDetail(node_id)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
