/*
 * Sends a password reset for a phone number. resetPassword encodes phone and password into JSON
 * with JsonUtils and passes it to SettingsRequest.resetStudentPassword. Code 0 is reported through
 * showSuccess with the server message, and any other code or a thrown error through showError.
 */
package com.welvozo.dnwx.ui.login.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.login.contract.ForgetPasswordContract
import com.welvozo.dnwx.ui.login.remote.SettingsRequest
import java.util.HashMap

class ModifyPasswordPresenter : BasePresenter<ForgetPasswordContract.ForgetPasswordView>(),
    ForgetPasswordContract.ForgetPasswordPresenter2 {

    /**
     * Created lazily on the first reset request.
     */
    private val model by lazy {
        SettingsRequest()
    }

    /**
     * The map holds the whole JSON body sent by resetStudentPassword. It is built before the view
     * check, so it exists even when that check fails.
     */
    override fun resetPassword(phone: String, password: String) {
        val subParams1 = HashMap<String, Any>()

        subParams1["phone"] = phone
        subParams1["password"] = password
        checkViewAttached()
        mRootView?.showLoading()
        // The JSON has exactly the two keys phone and password. A HashMap keeps no fixed key
        // order, so their order in the body is not set.
        addSubscription(model.resetStudentPassword(JsonUtils.encoder.encode(subParams1)).subscribe({
            mRootView?.run {
                dismissLoading()
                if (it.code != 0) {
                    showError(it.msg, it.code)
                } else {
                    showSuccess(it.msg)
                }
            }
        }, {
            // Loading is dismissed before the error is shown, so an attached view does not stay in
            // the loading state after a failure.
            mRootView?.run {
                dismissLoading()
                showError(ApiExceptionHandler.defaultHandler.message(it), ApiExceptionHandler.defaultHandler.code())

            }
        }))
    }
}
