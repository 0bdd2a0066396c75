package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.IntellectPracticeBean
import com.welvozo.dnwx.bean.PracticeTypeBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * 仓库类：智能练习
 */
class IntellectPracticeRepository {

    /**
     * 获取智能练习试题列表
     */
    fun loadIntellectPractice(page: Int, pageSize: Int, subject_id: String, topic_category_type: String): i0<BaseBean<IntellectPracticeBean>> {
        // topic_category_type is a String here and in loadPracticeTypes, passed through without
        // checks.
        return NetAppProvider.getRequestService2()
            .getIntellectPractice(page, pageSize, subject_id, topic_category_type)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取题型列表
     */
    fun loadPracticeTypes(topic_category_type: String, point_id: String, subject_id: String): i0<BaseBean<List<PracticeTypeBean>>> {
        // Returns the types as a List inside BaseBean, with no paging, unlike the list calls.
        return NetAppProvider.getRequestService2()
            .getPracticeTypes(topic_category_type, point_id, subject_id)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Filters travel in the request body, which the caller builds, not as separate arguments.
     */
    fun loadSubjectListByBody(requestBody: RequestBody): i0<BaseBean<SubjectListBean>> {
        return NetAppProvider.getRequestService2()
            .getSubjectListByBody(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same body and result types as loadSubjectListByBody but a different endpoint,
     * getSubjectListByRequest.
     */
    fun loadSubjectListByRequest(requestBody: RequestBody): i0<BaseBean<SubjectListBean>> {
        return NetAppProvider.getRequestService2()
            .getSubjectListByRequest(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
