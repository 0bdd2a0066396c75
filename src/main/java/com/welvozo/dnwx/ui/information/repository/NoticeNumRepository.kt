package com.welvozo.dnwx.ui.information.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.SchedulerUtils
import com.welvozo.dnwx.bean.NoticeNumBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.i0

/**
 * desc: 消息通知数量
 */
class NoticeNumRepository {

    /**
     * Each call builds a new request from requestService2 with SchedulerUtils.ioToMain() applied.
     */
    fun fetchNoticeNum(): i0<BaseBean<NoticeNumBean>> {
        return NetAppProvider.requestService2.getNoticeNum()
            .a(SchedulerUtils.ioToMain())
    }
}
