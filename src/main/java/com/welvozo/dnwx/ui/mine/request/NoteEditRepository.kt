package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.SchedulerUtils
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * Forwards the caller-built body to changeNote unchanged, with SchedulerUtils.ioToMain() applied.
 */
class NoteEditRepository {

    fun changeNote(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService
            .changeNote(requestBody)
            .a(SchedulerUtils.ioToMain())
    }

}
