/*
 * Backs the personal screens. It reads the student's info, writes profile or settings changes,
 * uploads base64 images, and calls bindWechat and unbindWechat. Each call returns a Single that
 * runs only when the caller subscribes.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.bean.UserInfoBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.bean.LoadImageBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * Every method forwards to NetAppProvider.requestService with SchedulerUtils.ioToMain(), except
 * uploadImages.
 */
class PersonalModel {

    /**
     * getStudentInfo takes no arguments, so this method never chooses which student is read.
     */
    fun fetchUserInfo(): Single<BaseBean<UserInfoBean>> {
        return NetAppProvider.requestService
            .getStudentInfo()
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * updateSettings and updateProfile both call updateStudent, so the two differ only in the body
     * the caller passes.
     */
    fun updateSettings(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService
            .updateStudent(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

    fun updateProfile(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService
            .updateStudent(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Goes through requestImgService, not requestService. The list of base64 strings is passed
     * as given, so encoding it and handling an empty list are the caller's concern.
     */
    fun uploadImages(img_base64: ArrayList<String>): Single<BaseBean<LoadImageBean>> {
        return NetAppProvider.requestImgService
            .upLoadImage(img_base64)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Despite its name, this calls unbindWechat with no body, and no local cache is touched here.
     */
    fun clearCache(): Single<BaseBean<Any>> {
        return NetAppProvider.requestService
            .unbindWechat()
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The caller's body goes to bindWechat unchanged, which makes this the counterpart of the
     * unbindWechat call in clearCache.
     */
    fun submitAccount(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService
            .bindWechat(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }
}
