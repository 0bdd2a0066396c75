/*
 * Saves an edited note in one call and returns the untyped BaseBean<Any> for the caller to
 * inspect.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * Forwards the caller-built body to changeNote unchanged, with SchedulerUtils.ioToMain() applied.
 */
class NoteDetailModel {

    /**
     * Nothing here retries the call or reads the response.
     */
    fun changeNote(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService
            .changeNote(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

}
