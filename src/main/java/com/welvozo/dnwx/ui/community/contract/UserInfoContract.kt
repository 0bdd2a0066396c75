/*
 * Pairs a view and a presenter for community user info. The presenter fetches the info by user id
 * and sends updates.
 */
package com.welvozo.dnwx.ui.community.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.CommunityUserInfoBean
import okhttp3.RequestBody

interface UserInfoContract {

    interface View2 : LoadingView {
        fun showProgress()
        fun showUserInfo(bean: CommunityUserInfoBean)
        fun hideProgress()
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        /**
         * The user id is nullable here.
         */
        fun requestUserInfo(userId: String?)
        /**
         * Updates and submissions both take request bodies; the view has no dedicated callback for
         * their outcomes.
         */
        fun updateUserInfo(body: RequestBody)
        fun submitUserInfo(body: RequestBody)
    }
}
