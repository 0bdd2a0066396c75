package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.ReplyBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

class CommunityApi {

    /**
     * Returns one page of replies; missionId may be null, and page and rows are passed through
     * unchanged.
     */
    fun fetchReplies(missionId: String?, page: Int, rows: Int): i0<BaseBean<ReplyBean>> {
        return NetAppProvider.getRequestService2()
            .getReplyList(missionId, page, rows).a(IoMainTransformerFactory.createTransformer())
    }



    /**
     * The transformer is already applied here, so callers subscribe without composing it again.
     */
    fun submit(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .submit(requestBody).a(IoMainTransformerFactory.createTransformer())
    }

}
