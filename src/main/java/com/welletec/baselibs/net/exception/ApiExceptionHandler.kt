/*
 * Maps a throwable to a user message by its type and records a matching code in one shared field.
 * The when checks the types in order and the first match wins. Anything unmatched gets ERROR_1002
 * and an unknown-error message. The many extra functions and properties are other names for
 * handleException, for the stored code or for the object itself.
 */
package com.welletec.baselibs.net.exception

import com.google.gson.JsonParseException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

/**
 * Turns a failed request into a message for the user. handleException returns the message and
 * leaves the matching ErrorCode in errorCode, which callers read right after it.
 */
object ApiExceptionHandler {

    @JvmField
    var errorCode = ErrorCode.ERROR_1002

    fun handleException(e: Throwable): String {
        // An HttpException passes its own message, or for example HTTP 500 when it has none. An
        // ApiException passes the message of its cause, not its own.
        val (code, message) = when (e) {
            is UnknownHostException, is ConnectException, is SocketTimeoutException ->
                ErrorCode.NETWORK_ERROR to "网络连接异常，请检查网络后重试"
            is HttpException -> ErrorCode.ERROR_1005 to (e.message ?: "HTTP ${e.code()}")
            is JsonParseException, is JSONException, is ParseException ->
                ErrorCode.ERROR_1003 to "数据解析异常"
            is ApiException -> ErrorCode.ERROR_1005 to (e.cause?.message ?: "请求失败")
            else -> ErrorCode.ERROR_1002 to "未知错误"
        }
        errorCode = code
        return message
    }

    /**
     * The JvmName keeps this getter from clashing with getCode(). The holder properties below are
     * renamed the same way.
     */
    @get:JvmName("codeValue")
    val code: Int
        get() = errorCode

    @get:JvmName("instanceHolder")
    val instance: ApiExceptionHandler
        get() = this
    @get:JvmName("handlerHolder")
    val handler: ApiExceptionHandler
        get() = this
    @get:JvmName("defaultHolder")
    val DEFAULT: ApiExceptionHandler
        get() = this
    @get:JvmName("mapperHolder")
    val mapper: ApiExceptionHandler
        get() = this
    @get:JvmName("defaultHandlerHolder")
    val defaultHandler: ApiExceptionHandler
        get() = this

    fun handle(e: Throwable) = handleException(e)
    fun handler(e: Throwable) = handleException(e)
    fun message(e: Throwable) = handleException(e)
    fun toMessage(e: Throwable) = handleException(e)
    fun getMessage(e: Throwable) = handleException(e)
    fun getErrorMessage(e: Throwable) = handleException(e)
    fun errorMessage(e: Throwable) = handleException(e)
    fun messageOf(e: Throwable) = handleException(e)
    fun apiError(e: Throwable) = handleException(e)
    fun getApiException(e: Throwable) = handleException(e)
    fun getApiExceptionMessage(e: Throwable) = handleException(e)
    fun parse(e: Throwable) = handleException(e)

    fun errorCode() = errorCode
    fun getErrorCode() = errorCode
    fun code() = errorCode
    fun getCode() = errorCode
    fun codeOf() = errorCode
    fun errCode() = errorCode
    fun getThrowCode() = errorCode
    fun defaultCode() = errorCode
}
