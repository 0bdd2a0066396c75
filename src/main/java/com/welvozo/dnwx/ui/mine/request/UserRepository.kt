package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.bean.UserInfoBean
import com.welletec.baselibs.rx.SchedulerUtils
import com.welvozo.dnwx.bean.LoadImageBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * Every method forwards to NetAppProvider.requestService with SchedulerUtils.ioToMain(), except
 * uploadImages.
 */
class UserRepository {

    fun fetchUserInfo(): i0<BaseBean<UserInfoBean>> {
        return NetAppProvider.requestService
            .getUserInfo()
            .a(SchedulerUtils.ioToMain())
    }

    fun updateSettings(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService
            .updateSettings(requestBody)
            .a(SchedulerUtils.ioToMain())
    }

    fun updateProfile(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService
            .updateProfile(requestBody)
            .a(SchedulerUtils.ioToMain())
    }

    /**
     * Goes through requestImageService, not requestService. The list of base64 strings is passed
     * as given, so encoding it and handling an empty list are the caller's concern.
     */
    fun uploadImages(img_base64: ArrayList<String>): i0<BaseBean<LoadImageBean>> {
        return NetAppProvider.requestImageService
            .upLoadImage(img_base64)
            .a(SchedulerUtils.ioToMain())
    }

    fun clearCache(): i0<BaseBean<Any>> {
        return NetAppProvider.requestService
            .clearCache()
            .a(SchedulerUtils.ioToMain())
    }

    fun submitAccount(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService
            .submitAccount(requestBody)
            .a(SchedulerUtils.ioToMain())
    }
}
