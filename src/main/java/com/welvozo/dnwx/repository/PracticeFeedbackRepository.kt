package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * 仓库类：意见反馈
 */
class PracticeFeedbackRepository {

    /**
     * 提交反馈信息
     */
    fun submitPracticeFeedback(requestBody: RequestBody): i0<BaseBean<Any?>> {
        // Posts to submitFeedback; AnswerSubmitRepository.submitFeedback uses submitAnswerSheet
        // instead.
        return NetAppProvider.getRequestService2()
            .submitFeedback(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
