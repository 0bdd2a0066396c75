package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.MyAnswerBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.i0

import okhttp3.RequestBody

class MyAnswerApi {

    /**
     * page and pageSize pass through unchecked; the result is one MyAnswerBean, not a list.
     */
    fun fetchMyAnswers(page: Int, pageSize: Int): i0<BaseBean<MyAnswerBean>> {
        return NetAppProvider.getRequestService2()
            .getMyAnswers(page, pageSize)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitAnswer(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .submitAnswer(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Node-id lookup shared with several other request classes in this package.
     */
    fun fetchCourseDetail(node_id: String): i0<BaseBean<CourseDetailBean>> {
        return NetAppProvider.getRequestService2()
            .getCourseDetail(node_id)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
