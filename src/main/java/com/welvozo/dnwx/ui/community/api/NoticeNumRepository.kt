/*
 * Fetches the unread-message info as a NoticeNumBean through getUnreadMsgInfo, which takes no
 * arguments, and composes the IoMainTransformerFactory transformer onto the Single.
 */
package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.NoticeNumBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

class NoticeNumRepository {
    fun loadNoticeNum(): Single<BaseBean<NoticeNumBean>> {
        return NetAppProvider.getRequestService2()
            .getUnreadMsgInfo()
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
