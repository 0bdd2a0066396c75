package com.welvozo.dnwx.ui.login.remote

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.AgreementBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0

class AgreementRequest {

    /**
     * another_name is passed to getAgreement unchanged; an empty string is not rejected here.
     */
    fun requestAgreement(another_name: String): i0<BaseBean<AgreementBean>> {

        // 请求后台对应的Api
        return NetAppProvider.requestService2.getAgreement(another_name)
                .a(IoMainTransformerFactory.createTransformer())
    }

}
