/*
 * Issues the argument-free studentSignIn call and composes its Single with
 * IoMainTransformerFactory's transformer, as the other repositories do.
 */
package com.welvozo.dnwx.feature.signin.mvp.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.SignInBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

class SignInRepository {
    fun requestSignIn(): Single<BaseBean<SignInBean>> =
        NetAppProvider.requestService2.studentSignIn()
            .compose(IoMainTransformerFactory.createTransformer())
}
