/*
 * Wraps four reads from the service returned by NetAppProvider.getRequestService2: a paged point
 * list, a question-type list for one point, and two question lists fetched with a caller-built
 * RequestBody. Each method forwards its arguments unchanged and composes the returned Single with
 * the IoMainTransformerFactory transformer. The class keeps no state, so the methods can be called
 * in any order.
 */
package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.IntellectPracticeBean
import com.welvozo.dnwx.bean.PracticeTypeBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * 仓库类：智能练习
 */
class IntellectPracticeRepository {

    /**
     * 获取智能练习试题列表
     */
    fun loadIntellectPractice(page: Int, pageSize: Int, subject_id: String, topic_category_type: String): Single<BaseBean<IntellectPracticeBean>> {
        // page and pageSize go to getPointList first, followed by subject_id and
        // topic_category_type, with no paging logic added here.
        return NetAppProvider.getRequestService2()
            .getPointList(page, pageSize, subject_id, topic_category_type)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取题型列表
     */
    fun loadPracticeTypes(topic_category_type: String, point_id: String, subject_id: String): Single<BaseBean<List<PracticeTypeBean>>> {
        // The argument order differs from loadIntellectPractice: topic_category_type comes first
        // here, then point_id and subject_id, matching getTopicCategoryList.
        return NetAppProvider.getRequestService2()
            .getTopicCategoryList(topic_category_type, point_id, subject_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Takes an already-built body, and this class adds no paging or fields of its own to it.
     */
    fun loadSubjectListByBody(requestBody: RequestBody): Single<BaseBean<SubjectListBean>> {
        return NetAppProvider.getRequestService2()
            .getPointTopicPageList(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same body and result types as loadSubjectListByBody but a different endpoint,
     * getTopicPointAnalysis.
     */
    fun loadSubjectListByRequest(requestBody: RequestBody): Single<BaseBean<SubjectListBean>> {
        // The wiring is identical to loadSubjectListByBody apart from the endpoint, so choosing
        // between the two methods only picks which service call receives the body.
        return NetAppProvider.getRequestService2()
            .getTopicPointAnalysis(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
