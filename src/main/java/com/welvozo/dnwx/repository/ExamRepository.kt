package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.ExamReportBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

/**
 * 仓库类：考试模块
 */
class ExamRepository {

    /**
     * 获取试题列表
     */
    fun loadSubjectListByPaper(page: Int, pageSize: Int, paper_id: String): Single<BaseBean<SubjectListBean>> {
        // PracticeRecordRepository and PracticeRecordQueryRepository send the same
        // getExamPaperTopicPageList call, so changing it affects all three.
        return NetAppProvider.getRequestService2()
            .getExamPaperTopicPageList(page, pageSize, paper_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取试题列表
     */
    fun loadSubjectListBySheet(page: Int, pageSize: Int, sheet_id: String, mode: Int): Single<BaseBean<SubjectListBean>> {
        // Same getErrorTopicAnalysisPageList call as the record repositories; mode is forwarded as given.
        return NetAppProvider.getRequestService2()
            .getErrorTopicAnalysisPageList(page, pageSize, sheet_id, mode)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取试题报告
     */
    fun loadExamReport(sheet_id: String): Single<BaseBean<ExamReportBean>> {
        // Keyed by sheet_id alone, the same id the sheet list takes.
        return NetAppProvider.getRequestService2()
            .getStuExamReport(sheet_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
