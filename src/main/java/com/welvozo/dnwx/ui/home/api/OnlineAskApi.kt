/*
 * Wraps the question-and-answer chat calls: the student's product list, one product's chat room
 * info and marking chat messages read. Each is a single requestService call composed with
 * SchedulerUtils.ioToMain(), and the class keeps no state between calls.
 */
package com.welvozo.dnwx.ui.home.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.bean.OnLineAskBean
import com.welvozo.dnwx.bean.OnLineAskInfoBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class OnlineAskApi {

    /**
     * 获取我的问答
     */
    fun getOnLineAsks(): Single<BaseBean<List<OnLineAskBean>>> {
        return NetAppProvider.requestService.getChatStudentProducts().compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取我的问答信息
     */
    fun loadOnLineAskInfo(product_id: String): Single<BaseBean<OnLineAskInfoBean>> {
        // The room info is looked up by product_id alone.
        return NetAppProvider.requestService.getChatRoomInfo(product_id).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 消息已读
     */
    fun readChatMessage(requestBody: RequestBody): Single<BaseBean<Any>> {
        // Which messages get marked read is decided entirely by the body the caller builds, and
        // the reply is an untyped BaseBean<Any>.
        return NetAppProvider.requestService.readChatMessage(requestBody).compose(SchedulerUtils.ioToMain())
    }
}
