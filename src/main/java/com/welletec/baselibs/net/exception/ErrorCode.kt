package com.welletec.baselibs.net.exception

/**
 * 错误码
 */
object ErrorCode {

    /**
     * 请求成功码
     */
    @JvmField
    val CODE_OK: Int = 0

    /**
     * Declared var, so unlike CODE_OK this can be reassigned.
     */
    @JvmField
    var ERROR_1002 = 1002

    @JvmField
    var ERROR_1003 = 1003

    @JvmField
    var ERROR_1004 = 1004

    @JvmField
    val ERROR_1005 = 1005

    /**
     * No connection, unknown host or timeout.
     */
    @JvmField
    val NETWORK_ERROR = 1004

}
