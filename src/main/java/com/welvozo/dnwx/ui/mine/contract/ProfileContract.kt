/*
 * Pairs a profile presenter that loads user info, sends profile updates as a request body, uploads
 * image paths, logs out and sets sex as an Int, with a view receiving user info, nickname, avatar,
 * code, verify and error results.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welletec.baselibs.bean.UserInfoBean
import okhttp3.RequestBody

/**
 * 个人资料
 */
interface ProfileContract {

    interface View2 : LoadingView {
        fun showUserInfo(data: UserInfoBean)
        fun showNicknameUpdated(nickname: String)
        fun showAvatarUpdated(url: String)
        fun showCodeSent(msg: String)
        fun showVerifyResult(msg: String)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestUserInfo()
        fun requestUpdateProfile(body: RequestBody)
        fun requestUploadImages(paths: ArrayList<String>)
        fun requestLogout()
        fun requestSetGender(sex: Int)
    }
}
