/*
 * Wraps three calls to the request service: a paged note list, a body-based submission and a
 * lookup by one exam topic id. Each method forwards its input and composes the returned Single
 * with the IoMainTransformerFactory transformer, and no state is kept between calls.
 */
package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.PracticeNoteBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * 仓库类：智能练习笔记
 */
class PracticeNoteRepository {

    /**
     * 获取笔记列表
     */
    fun loadPracticeNote(page: Int, pageSize: Int, subject_id: String): Single<BaseBean<PracticeNoteBean>> {
        return NetAppProvider.getRequestService2()
            .getStuExamTopicNotePageList(pageSize, page, subject_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 提交笔记
     */
    fun submitPracticeNote(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .deleteTopicNote(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 获取试题列表
     */
    fun loadNoteSubjects(exam_topic_id: String): Single<BaseBean<SubjectListBean>> {
        // Looks up by a single exam_topic_id and returns the same SubjectListBean type as the
        // paged list queries, but sends no page arguments.
        return NetAppProvider.getRequestService2()
            .getExamTopicAnalysis(exam_topic_id)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
