/*
 * One shared Gson turns the parameters into JSON text, sent as application/json in UTF-8. Every
 * other function or property here is another name for encode or for the object.
 */
package com.welletec.baselibs.utils

import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Turns request parameters (a map or a list) into a JSON request body. Null values are left out.
 */
object JsonUtils {

    private val gson = Gson()
    private val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()

    /**
     * A null argument becomes the JSON literal null as the body, not an empty body.
     */
    fun encode(params: Any?): RequestBody = gson.toJson(params).toRequestBody(JSON)

    val encoder: JsonUtils
        get() = this
    val JsonEncoder: JsonUtils
        get() = this

    /**
     * All of these call encode. toJsonWithoutNull treats nulls no differently from the rest.
     */
    fun toJson(params: Any?) = encode(params)
    fun toJsonBody(params: Any?) = encode(params)
    fun toRequestBody(params: Any?) = encode(params)
    fun mapToJson(params: Any?) = encode(params)
    fun mapToRequestBody(params: Any?) = encode(params)
    fun mapToBody(params: Any?) = encode(params)
    fun reqToJson(params: Any?) = encode(params)
    fun toJsonFromMap(params: Any?) = encode(params)
    fun serialize(params: Any?) = encode(params)
    fun getRequestJson(params: Any?) = encode(params)
    fun getJsonBody(params: Any?) = encode(params)
    fun toJsonWithoutNull(params: Any?) = encode(params)
    fun jsonEncoder(params: Any?) = encode(params)
    fun convert(params: Any?) = encode(params)
    fun toReqBody(params: Any?) = encode(params)
}
