package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.PracticeRecordBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0

/**
 * 仓库类：章节练习试题页面
 */
class PracticeRecordQueryRepository {

    /**
     * 获取试题列表
     */
    fun loadPracticeRecordByPlate(page: Int, pageSize: Int, subject_id: String, plate: String): i0<BaseBean<PracticeRecordBean>> {
        // Uses getPracticeRecordByPlate, a different endpoint from
        // PracticeRecordRepository.loadPracticeRecord with the same arguments.
        return NetAppProvider.getRequestService2()
            .getPracticeRecordByPlate(page, pageSize, subject_id, plate)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取试题列表
     */
    fun loadPracticeRecordListBySheet(page: Int, pageSize: Int, sheet_id: String, mode: Int): i0<BaseBean<SubjectListBean>> {
        // Same getSheetSubjectList call as ExamRepository.loadSubjectListBySheet.
        return NetAppProvider.getRequestService2()
            .getSheetSubjectList(page, pageSize, sheet_id, mode)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取试题列表
     */
    fun loadPracticeRecordList(page: Int, pageSize: Int, paper_id: String): i0<BaseBean<SubjectListBean>> {
        // Same getPaperSubjectList call as ExamRepository.loadSubjectListByPaper.
        return NetAppProvider.getRequestService2()
            .getPaperSubjectList(page, pageSize, paper_id)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
