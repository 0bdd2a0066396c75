package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.PracticeRecordBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

/**
 * 仓库类：章节练习试题页面
 */
class PracticeRecordQueryRepository {

    /**
     * 获取试题列表
     */
    fun loadPracticeRecordByPlate(page: Int, pageSize: Int, subject_id: String, plate: String): Single<BaseBean<PracticeRecordBean>> {
        // Uses getExamPaperPageList, a different endpoint from
        // PracticeRecordRepository.loadPracticeRecord with the same arguments.
        return NetAppProvider.getRequestService2()
            .getExamPaperPageList(page, pageSize, subject_id, plate)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取试题列表
     */
    fun loadPracticeRecordListBySheet(page: Int, pageSize: Int, sheet_id: String, mode: Int): Single<BaseBean<SubjectListBean>> {
        // Same getErrorTopicAnalysisPageList call as ExamRepository.loadSubjectListBySheet.
        return NetAppProvider.getRequestService2()
            .getErrorTopicAnalysisPageList(page, pageSize, sheet_id, mode)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取试题列表
     */
    fun loadPracticeRecordList(page: Int, pageSize: Int, paper_id: String): Single<BaseBean<SubjectListBean>> {
        // Same getExamPaperTopicPageList call as ExamRepository.loadSubjectListByPaper.
        return NetAppProvider.getRequestService2()
            .getExamPaperTopicPageList(page, pageSize, paper_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
