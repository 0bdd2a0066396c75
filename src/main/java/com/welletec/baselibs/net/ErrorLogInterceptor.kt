/*
 * Reports failed HTTP exchanges to the log service without changing them: intercept passes every
 * response back as received and, for any status other than 200, 401 or 406, calls
 * logAbnormalResponse. That method gathers path and query, headers, body and status into one map,
 * masks the fields that isSensitive flags, turns the map into JSON, signs it and enqueues it
 * through ExceptionRetrofitManager. Any exception raised while reporting is swallowed.
 */
package com.welletec.baselibs.net

import com.welletec.baselibs.SignUtil
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import org.json.JSONObject
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.Locale

/**
 *  日志拦截器（捕获非200响应并上报，排除令牌失效）
 */
class ErrorLogInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val code = response.code

        // ===============================================
        // 排除 406（令牌失效）和 401（授权失败），不上报日志
        // ===============================================
        if (code == 406 || code == 401) {
            return response
        }
        // Only exactly 200 passes silently; 204, 3xx and 5xx are all reported, e.g. a 500 gets the
        // title "HTTP 500".
        if (code == 200) {
            return response
        }

        try {
            logAbnormalResponse(response, request)
        } catch (e: Exception) {
            //ignore，避免日志上报导致二次异常
        }
        return response
    }

    /**
     * 记录异常响应并签名上报
     */
    @Throws(IOException::class)
    private fun logAbnormalResponse(response: Response, request: Request) {
        // Headers share this map with url, body and HTTP-code; later puts win, so a header named
        // url replaces the path, while body and HTTP-code override same-named headers.
        val paramsMap = HashMap<String, Any?>()

        // 获取请求 URL
        paramsMap["url"] = request.url.encodedPath + if (request.url.encodedQuery != null) "?" + request.url.encodedQuery else ""

        // 记录请求头
        for (i in 0 until request.headers.size) {
            val headerName = request.headers.name(i)
            paramsMap[headerName] = if (isSensitive(headerName)) "***" else request.headers.value(i)
        }

        /**
         * 记录body信息
         */
        val requestBody = request.body
        if (requestBody is FormBody) {
            // Names are tested decoded but values stay URL-encoded, e.g. password=a%20b is logged
            // as password=***.
            paramsMap["body"] = (0 until requestBody.size).joinToString("&") { i ->
                requestBody.encodedName(i) + "=" +
                        if (isSensitive(requestBody.name(i))) "***" else requestBody.encodedValue(i)
            }
        } else if (null != requestBody) {
            val buffer = Buffer()
            requestBody.writeTo(buffer)
            val charset = requestBody.contentType()?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8
            paramsMap["body"] = maskJsonBody(buffer.readString(charset))
        }

        // 记录 HTTP 状态码
        paramsMap["HTTP-code"] = response.code

        //上报签名接口
        // 1. 准备上报服务所需参数
        val currentTime = System.currentTimeMillis()
        val appId = "网校安卓"
        val title = "HTTP ${response.code}"
        // The signed text embeds the level 5 and the message exactly as they are passed to
        // logClientError below, so they must change together.
        val errorMsg = JSONObject(paramsMap).toString()

        // 2. 拼接签名原文：应用标示 + 内容 + 等级 + 信息 + 时间戳 + 标题 + 盐值
        val stringOfCiphertext = (appId
            + errorMsg
            + "5接口异常"
            + currentTime
            + title
            + "LOG_SIGN_SALT_PLACEHOLDER")

        // 3. 上报
        val logClientError = ExceptionRetrofitManager.apiService2.logClientError(
                SignUtil.sign(stringOfCiphertext),

                currentTime,
                5,
                appId,

                title,
                "接口异常",
                errorMsg
            )

            // Sent asynchronously; ErrorLogCallback drops the outcome.
            logClientError.enqueue(ErrorLogCallback())

    }

    private fun isSensitive(name: String): Boolean {
        val lower = name.lowercase(Locale.ROOT)
        // Case-insensitive; token, secret and password match as substrings, e.g. X-Access-Token is
        // masked, while the other three names must match exactly.
        return lower == "authorization" || lower == "proxy-authorization" || lower == "cookie"
                || lower.contains("token") || lower.contains("secret") || lower.contains("password")
    }

    private fun maskJsonBody(text: String): String {
        return try {
            val json = JSONObject(text)
            // Only top-level keys are masked; text that does not parse as a JSON object is
            // returned unchanged.
            json.keys().asSequence().toList().forEach { key ->
                if (isSensitive(key)) json.put(key, "***")
            }
            json.toString()
        } catch (e: Exception) {
            text
        }
    }


}
