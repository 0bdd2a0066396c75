package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * 仓库类：答案提交
 */
class PracticeSubmitRepository {

    /**
     * 提交记录
     */
    fun submitPracticeRecord(requestBody: RequestBody): i0<BaseBean<Any?>> {
        // Same submitRecord endpoint as AnswerSubmitRepository.submitRecord.
        return NetAppProvider.getRequestService2()
            .submitRecord(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 提交答案
     */
    fun submitPracticeAnswer(requestBody: RequestBody): i0<BaseBean<Any?>> {
        // Uses submitPracticeAnswer, while AnswerSubmitRepository sends answers through
        // submitAnswers.
        return NetAppProvider.getRequestService2()
            .submitPracticeAnswer(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 提交答题卡
     */
    fun submitPracticeSheet(requestBody: RequestBody): i0<BaseBean<Any?>> {
        // Shares submitAnswerSheet with AnswerSubmitRepository.submitFeedback.
        return NetAppProvider.getRequestService2()
            .submitAnswerSheet(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 提交请求，返回文本结果
     */
    fun submitPracticeTextRequest(requestBody: RequestBody): i0<BaseBean<String>> {
        // Unlike the other submits, the payload is a String, so the caller reads the result text
        // itself.
        return NetAppProvider.getRequestService2()
            .submitTextRequest(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
