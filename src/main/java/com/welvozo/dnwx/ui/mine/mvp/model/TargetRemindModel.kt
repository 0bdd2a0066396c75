/*
 * Loads today's study target and saves a new one, using getTodayStudyTarget for reading and
 * setStudyTarget for writing.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.TargetRemindBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * Reads and updates the target reminder through requestService2. The update returns an untyped
 * BaseBean<Any>.
 */
class TargetRemindModel {

    fun fetchTargetRemind(): Single<BaseBean<TargetRemindBean>> {
        return NetAppProvider.requestService2.getTodayStudyTarget()
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * The body is sent unchanged, so the caller decides which target fields it holds.
     */
    fun updateTargetRemind(body: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.setStudyTarget(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
