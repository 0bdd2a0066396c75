/*
 * Fetches the article model named by another_name from requestService2 and composes it with the
 * IoMainTransformerFactory transformer, yielding an AgreementBean inside BaseBean.
 */
package com.welvozo.dnwx.ui.login.remote

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.AgreementBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

class AgreementRequest {

    fun requestAgreement(another_name: String): Single<BaseBean<AgreementBean>> {

        // 请求后台对应的Api
        return NetAppProvider.requestService2.getArticleModel(another_name)
                .compose(IoMainTransformerFactory.createTransformer())
    }

}
