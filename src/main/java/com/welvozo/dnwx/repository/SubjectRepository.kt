/*
 * Offers two reads from the request service: a paged question list and an argument-free call whose
 * data is typed as String. Both forward their arguments unchanged and compose the returned Single
 * with the IoMainTransformerFactory transformer.
 */
package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

/**
 * 仓库类：模考模块
 */
class SubjectRepository {

    /**
     * 获取试题列表
     */
    fun loadSubjectList(page: Int, pageSize: Int, mode: Int, subject_id: String, is_zj: Int): Single<BaseBean<SubjectListBean>> {
        // page, pageSize, mode, subject_id and is_zj reach getErrorTopicPageList unchanged and in this
        // order.
        return NetAppProvider.getRequestService2()
            .getErrorTopicPageList(page, pageSize, mode, subject_id, is_zj)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取科目列表
     */
    fun loadSubjectNames(): Single<BaseBean<String>> {
        // Takes no arguments and returns a BaseBean<String>, so any structure inside that text has
        // to be parsed by the caller.
        return NetAppProvider.getRequestService2()
            .getErrorExerciseRandomCount()
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
