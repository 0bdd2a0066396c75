/*
 * Fetches one page of the student's feedback through the service returned by getRequestService2(),
 * composing IoMainTransformerFactory's transformer onto the Single before returning it.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.MyFeedBackBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.Single

class MyFeedBackModel {

    /**
     * page and pageSize reach getStudentFeedbackPage unchanged; the result is one MyFeedBackBean, not a
     * list.
     */
    fun fetchMyFeedbacks(page: Int, pageSize: Int): Single<BaseBean<MyFeedBackBean>> {
        // The service is looked up again on every fetch and is not cached in this model.
        return NetAppProvider.getRequestService2()
            .getStudentFeedbackPage(page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
