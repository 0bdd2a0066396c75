/*
 * Fetches practice records from the request service in three forms: a paged answer-sheet list for
 * a subject and plate, the questions of one paper, and the questions of one answer sheet. Every
 * method passes page and pageSize first, forwards all arguments unchanged and composes the
 * returned Single with the IoMainTransformerFactory transformer.
 */
package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.PracticeRecordBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

/**
 * 仓库类：记录
 */
class PracticeRecordRepository {

    /**
     * 获取记录列表
     */
    fun loadPracticeRecord(page: Int, pageSize: Int, subject_id: String, plate: String): Single<BaseBean<PracticeRecordBean>> {
        // This is the only method here that returns PracticeRecordBean; the other two return
        // SubjectListBean.
        return NetAppProvider.getRequestService2()
            .getStuAnswerSheetPageList(page, pageSize, subject_id, plate)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取记录列表
     */
    fun loadPracticeRecordByPaper(page: Int, pageSize: Int, paper_id: String): Single<BaseBean<SubjectListBean>> {
        return NetAppProvider.getRequestService2()
            .getExamPaperTopicPageList(page, pageSize, paper_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取记录列表
     */
    fun loadPracticeRecordBySheet(page: Int, pageSize: Int, sheet_id: String, mode: Int): Single<BaseBean<SubjectListBean>> {
        // mode is passed after sheet_id unchanged, and this class gives its values no meaning of
        // its own.
        return NetAppProvider.getRequestService2()
            .getErrorTopicAnalysisPageList(page, pageSize, sheet_id, mode)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
