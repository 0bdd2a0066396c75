/*
 * Loads one assessment report for a subject id from the request service and returns the Single
 * composed with the IoMainTransformerFactory transformer; nothing is cached or held.
 */
package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.AssessReportBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

/**
 * 仓库类：测评报告
 */
class AssessReportRepository {


    /**
     * 获取测评信息
     */
    fun loadAssessReport(subject_id: String): Single<BaseBean<AssessReportBean>> {
        // subject_id goes to getStuAssessReport exactly as given, and an empty id is not checked
        // here.
        return NetAppProvider.getRequestService2()
            .getStuAssessReport(subject_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
