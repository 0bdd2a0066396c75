package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.ExamReportBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0

/**
 * 仓库类：考试模块
 */
class ExamRepository {

    /**
     * 获取试题列表
     */
    fun loadSubjectListByPaper(page: Int, pageSize: Int, paper_id: String): i0<BaseBean<SubjectListBean>> {
        // PracticeRecordRepository and PracticeRecordQueryRepository send the same
        // getPaperSubjectList call, so changing it affects all three.
        return NetAppProvider.getRequestService2()
            .getPaperSubjectList(page, pageSize, paper_id)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取试题列表
     */
    fun loadSubjectListBySheet(page: Int, pageSize: Int, sheet_id: String, mode: Int): i0<BaseBean<SubjectListBean>> {
        // Same getSheetSubjectList call as the record repositories; mode is forwarded as given.
        return NetAppProvider.getRequestService2()
            .getSheetSubjectList(page, pageSize, sheet_id, mode)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取试题报告
     */
    fun loadExamReport(sheet_id: String): i0<BaseBean<ExamReportBean>> {
        // Keyed by sheet_id alone, the same id the sheet list takes.
        return NetAppProvider.getRequestService2()
            .getExamReport(sheet_id)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
