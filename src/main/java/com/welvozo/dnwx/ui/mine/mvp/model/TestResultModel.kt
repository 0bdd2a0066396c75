/*
 * Loads the student's test result with one argument-free call.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.TestResultBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

/**
 * A single read of the test result through requestService2, with the shared transformer applied.
 */
class TestResultModel {
    /**
     * 测试结果
     */
    fun fetchTestResult(): Single<BaseBean<TestResultBean>> {
        // The endpoint is getStudentGradeFeedbackTypes, and since it takes no parameters, nothing
        // here selects which test is read.
        return NetAppProvider.requestService2.getStudentGradeFeedbackTypes()
            .compose(IoMainTransformerFactory.createTransformer())
    }
}
