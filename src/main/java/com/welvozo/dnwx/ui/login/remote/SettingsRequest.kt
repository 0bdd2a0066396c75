/*
 * Sends a caller-built body to requestService2.resetStudentPassword and returns its Single
 * composed with the IoMainTransformerFactory transformer, with untyped Any data.
 */
package com.welvozo.dnwx.ui.login.remote

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class SettingsRequest {

    fun resetStudentPassword(requestBody: RequestBody): Single<BaseBean<Any>> {
        // 请求后台对应的Api
        return NetAppProvider.requestService2.resetStudentPassword(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }


}
