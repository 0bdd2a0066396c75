/*
 * Discards both the response and the failure of an enqueued error-log report, so its outcome
 * reaches no caller.
 */
package com.welletec.baselibs.net

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 *  日志上报回调（空实现，不处理结果）
 */
class ErrorLogCallback : Callback<Any> {
    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        // 不处理上报结果
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        // 不处理上报失败
    }
}
