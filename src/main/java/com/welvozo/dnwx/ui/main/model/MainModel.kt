/*
 * Wraps the remote calls the main presenter needs. Each call returns an observable of a BaseBean
 * envelope, passed through a transformer from IoMainTransformerFactory. The model keeps no state,
 * so subscribing, disposal and error handling are left to the caller.
 */
package com.welvozo.dnwx.ui.main.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.AlertNoticeBean
import com.welvozo.dnwx.bean.AppEditionBean
import com.welvozo.dnwx.bean.SystemNoticeBean
import com.welvozo.dnwx.net.NetAppProvider
import okhttp3.RequestBody

class MainModel {

    /**
     * This is the only call here that goes through requestTokenService2; the other four use
     * requestService2. The type argument is passed straight to getAppEdition.
     */
    fun requestAppEdition(type: Int) = NetAppProvider.requestTokenService2.getAppEdition(type)
        .compose(IoMainTransformerFactory.createTransformer<BaseBean<AppEditionBean>>())

    fun addInstallLog(body: RequestBody) = NetAppProvider.requestService2.addInstallLog(body)
        .compose(IoMainTransformerFactory.createTransformer<BaseBean<Any>>())

    fun addStudyRecordList(body: RequestBody) = NetAppProvider.requestService2.addStudyRecordList(body)
        .compose(IoMainTransformerFactory.createTransformer<BaseBean<Any>>())

    /**
     * The argument to getSystemNotice is fixed at 1, so callers cannot ask for any other value.
     */
    fun requestSystemNotices() = NetAppProvider.requestService2.getSystemNotice(1)
        .compose(IoMainTransformerFactory.createTransformer<BaseBean<List<SystemNoticeBean>>>())

    fun requestAlertNotice() = NetAppProvider.requestService2.getAlertNotice()
        .compose(IoMainTransformerFactory.createTransformer<BaseBean<AlertNoticeBean>>())
}
