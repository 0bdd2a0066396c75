/*
 * Sends three profile edits, nickname, signature and name, each as a caller-built RequestBody to
 * its own service endpoint, and hands back the Single after composing IoMainTransformerFactory's
 * transformer. No state is kept between calls.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class BaseEditModel {

    /**
     * This goes to updateStudent, the same endpoint MineModel.submitUpdate uses.
     */
    fun updateNickname(body: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.updateStudent(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun updateSignature(body: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.updateStudentSignature(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun updateName(body: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.updateStudentName(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
