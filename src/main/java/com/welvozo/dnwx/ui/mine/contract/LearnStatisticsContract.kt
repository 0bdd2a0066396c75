/*
 * Connects a presenter that fetches user info, learning statistics and a target reminder, sends
 * profile updates as a request body and clears the cache, to a view that receives each result or
 * an error.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welletec.baselibs.bean.UserInfoBean
import com.welvozo.dnwx.bean.LearnStatisticsBean
import com.welvozo.dnwx.bean.TargetRemindBean
import okhttp3.RequestBody

interface LearnStatisticsContract {
    interface View2 : LoadingView {
        fun showUserInfo(data: UserInfoBean)
        fun showLearnStatistics(data: LearnStatisticsBean)
        fun showTargetRemind(data: TargetRemindBean)
        fun showAvatarUploaded(url: String)
        fun showNameUpdated(name: String)
        fun showError(msg: String, errorCode: Int)
        /**
         * Has an empty default body, so implementers may leave it out, and a call then does
         * nothing.
         */
        fun showNoticeCount(count: String) {}
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestUserInfo()
        fun requestLearnStatistics()
        fun requestUpdateInfo(body: RequestBody)
        fun requestClearCache()
        fun requestTargetRemind()
    }
}
