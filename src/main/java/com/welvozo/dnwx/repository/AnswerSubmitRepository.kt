package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * 仓库类：答案提交
 */
class AnswerSubmitRepository {

    /**
     * 提交记录
     */
    fun submitRecord(requestBody: RequestBody): i0<BaseBean<Any?>> {
        // Shares the submitRecord endpoint with PracticeSubmitRepository.submitPracticeRecord.
        return NetAppProvider.getRequestService2()
            .submitRecord(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 提交答案
     */
    fun submitAnswers(requestBody: RequestBody): i0<BaseBean<Any?>> {
        // The body, with its content type, is built by the caller and sent unchanged; the Any?
        // data may be null.
        return NetAppProvider.getRequestService2()
            .submitAnswers(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 提交答题卡
     */
    fun submitFeedback(requestBody: RequestBody): i0<BaseBean<Any?>> {
        // Posts to submitAnswerSheet, the same call as
        // PracticeSubmitRepository.submitPracticeSheet.
        return NetAppProvider.getRequestService2()
            .submitAnswerSheet(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
