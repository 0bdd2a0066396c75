/*
 * Wraps the notice calls: the unread count, the notice list and notice deletion, each a single
 * requestService call with SchedulerUtils.ioToMain() composed on and no state kept between calls.
 */
package com.welvozo.dnwx.ui.home.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.bean.NoticeBean
import com.welvozo.dnwx.bean.NoticeNumBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class NoticeApi {

    /**
     * 获取消息数量
     */
    fun getNoticeNum(): Single<BaseBean<NoticeNumBean>> {
        return NetAppProvider.requestService.getUnreadMsgInfo().compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取消息列表
     */
    fun loadNotices(requestBody: RequestBody): Single<BaseBean<List<NoticeBean>>> {
        // This method takes no page arguments, so any paging or filtering for the list travels
        // inside the requestBody the caller builds.
        return NetAppProvider.requestService.getNoticePageList(requestBody).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 删除通知
     */
    fun deleteNotice(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService.deleteNotice(requestBody).compose(SchedulerUtils.ioToMain())
    }
}
