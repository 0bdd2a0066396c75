package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.PracticeNoteBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * 仓库类：智能练习笔记
 */
class PracticeNoteRepository {

    /**
     * 获取笔记列表
     */
    fun loadPracticeNote(page: Int, pageSize: Int, subject_id: String): i0<BaseBean<PracticeNoteBean>> {
        // Returns PracticeNoteBean, not SubjectListBean; a note's questions come from
        // loadNoteSubjects.
        return NetAppProvider.getRequestService2()
            .getPracticeNote(pageSize, page, subject_id)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 提交笔记
     */
    fun submitPracticeNote(requestBody: RequestBody): i0<BaseBean<Any?>> {
        // Response data is Any?, so callers can rely only on the BaseBean wrapper.
        return NetAppProvider.getRequestService2()
            .submitNote(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取试题列表
     */
    fun loadNoteSubjects(exam_topic_id: String): i0<BaseBean<SubjectListBean>> {
        // Keyed by exam_topic_id with no paging arguments.
        return NetAppProvider.getRequestService2()
            .getNoteSubjects(exam_topic_id)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
