/*
 * Sends four kinds of caller-built RequestBody to the request service and returns each call's
 * Single composed with the IoMainTransformerFactory transformer. Three methods yield an untyped
 * BaseBean<Any>, and only submitPracticeTextRequest yields a BaseBean<String>. No state is kept,
 * so a caller that needs one submission to follow another must chain the Singles itself.
 */
package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * 仓库类：答案提交
 */
class PracticeSubmitRepository {

    /**
     * 提交记录
     */
    fun submitPracticeRecord(requestBody: RequestBody): Single<BaseBean<Any>> {
        // Same addOrCancelCollect endpoint as AnswerSubmitRepository.submitRecord.
        return NetAppProvider.getRequestService2()
            .addOrCancelCollect(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 提交答案
     */
    fun submitPracticeAnswer(requestBody: RequestBody): Single<BaseBean<Any>> {
        // Reports an error found in a question.
        return NetAppProvider.getRequestService2()
            .addErrorFeedback(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 提交答题卡
     */
    fun submitPracticeSheet(requestBody: RequestBody): Single<BaseBean<Any>> {
        // Shares addOrCancelMark with AnswerSubmitRepository.submitFeedback.
        return NetAppProvider.getRequestService2()
            .addOrCancelMark(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 提交请求，返回文本结果
     */
    fun submitPracticeTextRequest(requestBody: RequestBody): Single<BaseBean<String>> {
        // Unlike the other three methods, this one types its result as String, so callers get the
        // data from addAnswerSheet as text.
        return NetAppProvider.getRequestService2()
            .addAnswerSheet(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
