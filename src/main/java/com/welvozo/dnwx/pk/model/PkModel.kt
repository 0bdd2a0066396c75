package com.welvozo.dnwx.pk.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.bean.PkResultBean
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

class PkModel {
    fun fetchPkResult(pk_id: String): i0<BaseBean<PkResultBean>> {
        return NetAppProvider.requestService.requestPkResult(pk_id)
                .a(SchedulerUtils.ioToMain())
    }

    /**
     * Parameter order is page, pageSize, sheet_id, type, unlike PkResultContract's (sheet_id,
     * page), and swapped Int arguments still compile.
     */
    fun fetchPkSubjects(page: Int, pageSize: Int, sheet_id: String, type: Int): i0<BaseBean<SubjectListBean>> {
        return NetAppProvider.requestService.requestPkSubjects(page, pageSize, sheet_id, type)
                .a(SchedulerUtils.ioToMain())
    }

    /**
     * The caller builds the body, and the result is a bare Int rather than a bean.
     */
    fun submitPk(requestBody: RequestBody): i0<BaseBean<Int>> {
        return NetAppProvider.requestService.submitPk(requestBody)
                .a(SchedulerUtils.ioToMain())
    }
}
