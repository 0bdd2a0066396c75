/*
 * Gathers the profile page's requests: study statistics, unread message info, today's study
 * target, the student's profile and a profile update. Each returns the service Single from
 * getRequestService2() with IoMainTransformerFactory's transformer composed in, and the class
 * keeps no fields.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.bean.UserInfoBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.LearnStatisticsBean
import com.welvozo.dnwx.bean.NoticeNumBean
import com.welvozo.dnwx.bean.TargetRemindBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.Single

import okhttp3.RequestBody

/**
 * Each method is an independent request and none needs another's result, so callers may issue them
 * in any order.
 */
class MineModel {

    fun fetchStatistics(): Single<BaseBean<LearnStatisticsBean>> {
        return NetAppProvider.getRequestService2()
            .getStudyStatistics()
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun fetchNoticeCount(): Single<BaseBean<NoticeNumBean>> {
        return NetAppProvider.getRequestService2()
            .getUnreadMsgInfo()
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun fetchTargetRemind(): Single<BaseBean<TargetRemindBean>> {
        return NetAppProvider.getRequestService2()
            .getTodayStudyTarget()
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * UserInfoBean comes from the base library, unlike the other beans here, which belong to the
     * app.
     */
    fun fetchUserInfo(): Single<BaseBean<UserInfoBean>> {
        return NetAppProvider.getRequestService2()
            .getStudentInfo()
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Returns only BaseBean<Any>, so refreshed user data needs a separate fetchUserInfo call.
     */
    fun submitUpdate(requestBody: RequestBody): Single<BaseBean<Any>> {
        // This is the same updateStudent endpoint that BaseEditModel.updateNickname calls.
        return NetAppProvider.getRequestService2()
            .updateStudent(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
