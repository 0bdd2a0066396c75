/*
 * Runtime exception with an optional error code; the message-only constructor leaves the code
 * null.
 */
package com.welletec.baselibs.net.exception

class ApiException : RuntimeException {
    /**
     * 错误码
     */
    private var code: Int? = null

    constructor(throwable: Throwable, code: Int) : super(throwable) {
        this.code = code
    }

    constructor(message: String) : super(Throwable(message))

}
