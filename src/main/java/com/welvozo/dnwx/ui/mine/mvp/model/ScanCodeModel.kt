/*
 * Sends a single authorization request and hands back its untyped result.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * Forwards the caller-built body to appAuthorizationPc unchanged, with SchedulerUtils.ioToMain() applied.
 */
class ScanCodeModel {

    /**
     * Despite its name, this calls appAuthorizationPc, and no note endpoint is involved.
     */
    fun submitNote(requestBody: RequestBody): Single<BaseBean<Any>>{
        return NetAppProvider.requestService
            .appAuthorizationPc(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

}
