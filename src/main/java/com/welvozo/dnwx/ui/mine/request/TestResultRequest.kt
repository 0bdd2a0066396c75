package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.TestResultBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0

/**
 * A single read of the test result through requestService2, with the shared transformer applied.
 */
class TestResultRequest {
    /**
     * 测试结果
     */
    fun fetchTestResult(): i0<BaseBean<TestResultBean>> {
        return NetAppProvider.requestService2.getTestResult()
            .a(IoMainTransformerFactory.createTransformer())
    }
}
