package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.PracticeRecordBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0

/**
 * 仓库类：记录
 */
class PracticeRecordRepository {

    /**
     * 获取记录列表
     */
    fun loadPracticeRecord(page: Int, pageSize: Int, subject_id: String, plate: String): i0<BaseBean<PracticeRecordBean>> {
        // Returns PracticeRecordBean; the paper and sheet variants below return SubjectListBean.
        return NetAppProvider.getRequestService2()
            .getPracticeRecord(page, pageSize, subject_id, plate)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取记录列表
     */
    fun loadPracticeRecordByPaper(page: Int, pageSize: Int, paper_id: String): i0<BaseBean<SubjectListBean>> {
        // Identical call to ExamRepository.loadSubjectListByPaper and
        // PracticeRecordQueryRepository.loadPracticeRecordList.
        return NetAppProvider.getRequestService2()
            .getPaperSubjectList(page, pageSize, paper_id)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取记录列表
     */
    fun loadPracticeRecordBySheet(page: Int, pageSize: Int, sheet_id: String, mode: Int): i0<BaseBean<SubjectListBean>> {
        // Identical call to ExamRepository.loadSubjectListBySheet and
        // PracticeRecordQueryRepository.loadPracticeRecordListBySheet.
        return NetAppProvider.getRequestService2()
            .getSheetSubjectList(page, pageSize, sheet_id, mode)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
