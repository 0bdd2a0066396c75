/*
 * Sends a caller-built password-change body to updateStudentPassword and returns the Single with
 * IoMainTransformerFactory's transformer composed in, keeping no state and making no checks.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class ChangePasswordModel {

    fun changePassword(body: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.updateStudentPassword(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
