package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.bean.UserInfoBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.LearnStatisticsBean
import com.welvozo.dnwx.bean.NoticeNumBean
import com.welvozo.dnwx.bean.TargetRemindBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.i0

import okhttp3.RequestBody

/**
 * Each method is an independent request and none needs another's result, so callers may issue them
 * in any order.
 */
class MineInfoApi {

    fun fetchStatistics(): i0<BaseBean<LearnStatisticsBean>> {
        return NetAppProvider.getRequestService2()
            .getLearnStatistics()
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun fetchNoticeCount(): i0<BaseBean<NoticeNumBean>> {
        return NetAppProvider.getRequestService2()
            .getNoticeCount()
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun fetchTargetRemind(): i0<BaseBean<TargetRemindBean>> {
        return NetAppProvider.getRequestService2()
            .getTargetRemind()
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun fetchUserInfo(): i0<BaseBean<UserInfoBean>> {
        return NetAppProvider.getRequestService2()
            .getUserInfo()
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Returns only BaseBean<Any>, so refreshed user data needs a separate fetchUserInfo call.
     */
    fun submitUpdate(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.getRequestService2()
            .submitUpdate(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }
}
