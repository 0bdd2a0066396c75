/*
 * Drives the profile screen. Each public request shows loading, calls one PersonalModel method and
 * routes the result back to the ProfileContract view. Code 0 goes to a view method with the
 * response's data or msg, and any other code goes to showError with the server's msg and code. A
 * thrown error goes to showError with ApiExceptionHandler's message and code. Image upload is the
 * one two-step chain: requestUploadImages hands the first returned URL to uploadHeadPhoto, which
 * saves it as head_photo and only then dismisses loading.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.mine.contract.ProfileContract
import com.welvozo.dnwx.ui.mine.mvp.model.PersonalModel
import java.util.HashMap
import okhttp3.RequestBody

/**
 * 个人中心 Presenter
 */
class PersonalPresenter : BasePresenter<ProfileContract.View2>(), ProfileContract.Presenter {

    /**
     * Built lazily on first use and shared by every request of this presenter.
     */
    private val model by lazy { PersonalModel() }

    override fun requestUserInfo() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.fetchUserInfo()
            .subscribe({ t ->
                mRootView?.let {
                    it.dismissLoading()
                    if (t.code != 0) {
                        it.showError(t.msg, t.code)
                    } else {
                        it.showUserInfo(t.data)
                    }
                }

            }, { t ->
                mRootView?.let {
                    it.dismissLoading()
                    it.showError(ApiExceptionHandler.handle(t), ApiExceptionHandler.code())
                }
            })
        addSubscription(disposable)
    }

    override fun requestUploadImages(img_base64: ArrayList<String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.uploadImages(img_base64)
            .subscribe({ t ->
                mRootView?.let {
                    // Loading is dismissed here only on a failed upload. On success it stays up,
                    // because uploadHeadPhoto dismisses it when the second request ends.
                    if (t.code != 0) {
                        it.dismissLoading()
                        it.showError(t.msg, t.code)
                    } else {
                        // 上传成功后用第一张图片地址更新头像
                        uploadHeadPhoto(t.data.imgs[0])
                    }
                }

            }, { t ->
                mRootView?.let {
                    it.dismissLoading()
                    it.showError(ApiExceptionHandler.handle(t), ApiExceptionHandler.code())
                }
            })
        addSubscription(disposable)
    }

    /**
     * This second step of the avatar chain skips showLoading because the indicator from
     * requestUploadImages is still showing. On success it passes the URL it was given to
     * showAvatarUpdated, not anything from the response.
     */
    private fun uploadHeadPhoto(headPhoto: String) {
        val ajaxMap = HashMap<String, Any>()
        ajaxMap["head_photo"] = headPhoto
        checkViewAttached()
        val disposable = model.updateSettings(JsonUtils.encode(ajaxMap))
            .subscribe({ t ->
                mRootView?.let {
                    it.dismissLoading()
                    if (t.code != 0) {
                        it.showError(t.msg, t.code)
                    } else {
                        it.showAvatarUpdated(headPhoto)
                    }
                }

            }, { t ->
                mRootView?.let {
                    it.dismissLoading()
                    it.showError(ApiExceptionHandler.handle(t), ApiExceptionHandler.code())
                }
            })
        addSubscription(disposable)
    }

    /**
     * The request body is sent exactly as the caller built it; on code 0 the server's msg goes to
     * showVerifyResult.
     */
    override fun requestUpdateProfile(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.submitAccount(requestBody)
            .subscribe({ t ->
                mRootView?.let {
                    it.dismissLoading()
                    if (t.code != 0) {
                        it.showError(t.msg, t.code)
                    } else {
                        it.showVerifyResult(t.msg)
                    }
                }

            }, { t ->
                mRootView?.let {
                    it.dismissLoading()
                    it.showError(ApiExceptionHandler.handle(t), ApiExceptionHandler.code())
                }
            })
        addSubscription(disposable)
    }

    /**
     * The map holds sex as an Int before encoding; on code 0 the server's msg is passed to
     * showCodeSent.
     */
    override fun requestSetGender(sex: Int) {
        val ajaxMap = HashMap<String, Any>()
        ajaxMap["sex"] = sex
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.updateProfile(JsonUtils.encode(ajaxMap))
            .subscribe({ t ->
                mRootView?.let {
                    it.dismissLoading()
                    if (t.code != 0) {
                        it.showError(t.msg, t.code)
                    } else {
                        it.showCodeSent(t.msg)
                    }
                }

            }, { t ->
                mRootView?.let {
                    it.dismissLoading()
                    it.showError(ApiExceptionHandler.handle(t), ApiExceptionHandler.code())
                }
            })
        addSubscription(disposable)
    }

    /**
     * On success the view gets the server's msg through showNicknameUpdated; any later steps are up
     * to the view.
     */
    override fun requestLogout() {
        // Only the model's clearCache request is made; no local state is touched here.
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.clearCache()
            .subscribe({ t ->
                mRootView?.let {
                    it.dismissLoading()
                    if (t.code != 0) {
                        it.showError(t.msg, t.code)
                    } else {
                        it.showNicknameUpdated(t.msg)
                    }
                }

            }, { t ->
                mRootView?.let {
                    it.dismissLoading()
                    it.showError(ApiExceptionHandler.handle(t), ApiExceptionHandler.code())
                }
            })
        addSubscription(disposable)
    }


}
