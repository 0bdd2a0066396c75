/*
 * Wraps two calls on the second request service. Each returns a Single composed with the
 * transformer from IoMainTransformerFactory before it is handed back.
 */
package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.ReplyBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class CommunityApi {

    /**
     * Fetches one page of comments for missionId, with page and rows passed through as given.
     */
    fun fetchReplies(missionId: String?, page: Int, rows: Int): Single<BaseBean<ReplyBean>> {
        return NetAppProvider.getRequestService2()
            .getStudentPostComments(missionId, page, rows).compose(IoMainTransformerFactory.createTransformer())
    }



    /**
     * Sends requestBody through the deleteComment endpoint.
     */
    fun submit(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .deleteComment(requestBody).compose(IoMainTransformerFactory.createTransformer())
    }

}
