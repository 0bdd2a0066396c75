package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * 仓库类：意见反馈
 */
class PracticeFeedbackRepository {

    /**
     * 提交反馈信息
     */
    fun submitPracticeFeedback(requestBody: RequestBody): Single<BaseBean<Any>> {
        // Saves the note the user wrote for one question.
        return NetAppProvider.getRequestService2()
            .addTopicNote(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
