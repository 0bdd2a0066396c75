/*
 * Sends three kinds of caller-built okhttp3 RequestBody to the service returned by
 * NetAppProvider.getRequestService2, and returns each call's Single composed with the
 * IoMainTransformerFactory transformer. The class holds no fields and calls getRequestService2 on
 * every call. Each body goes out unchanged, and callers read the outcome from an untyped
 * BaseBean<Any>.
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
class AnswerSubmitRepository {

    /**
     * 提交记录
     */
    fun submitRecord(requestBody: RequestBody): Single<BaseBean<Any>> {
        // Shares the addOrCancelCollect endpoint with PracticeSubmitRepository.submitPracticeRecord.
        return NetAppProvider.getRequestService2()
            .addOrCancelCollect(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 提交答案
     */
    fun submitAnswers(requestBody: RequestBody): Single<BaseBean<Any>> {
        // The body reaches discussScore untouched, so the caller must build and check it before
        // this call.
        return NetAppProvider.getRequestService2()
            .discussScore(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * 提交答题卡
     */
    fun submitFeedback(requestBody: RequestBody): Single<BaseBean<Any>> {
        // Posts to addOrCancelMark, the same call as
        // PracticeSubmitRepository.submitPracticeSheet.
        return NetAppProvider.getRequestService2()
            .addOrCancelMark(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
