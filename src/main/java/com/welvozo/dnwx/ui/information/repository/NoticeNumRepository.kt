/*
 * Fetches unread message info from NetAppProvider.requestService2.getUnreadMsgInfo as a Single
 * passed through SchedulerUtils.ioToMain(); it takes no arguments and holds no state.
 */
package com.welvozo.dnwx.ui.information.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.bean.NoticeNumBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.Single

/**
 * desc: 消息通知数量
 */
class NoticeNumRepository {

    fun fetchNoticeNum(): Single<BaseBean<NoticeNumBean>> {
        return NetAppProvider.requestService2.getUnreadMsgInfo()
            .compose(SchedulerUtils.ioToMain())
    }
}
