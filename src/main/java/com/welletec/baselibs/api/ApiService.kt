package com.welletec.baselibs.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.bean.RefreshTokenBean
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Both calls are form-encoded POSTs with relative paths, so the host comes from whichever Retrofit
 * builds this interface. ExceptionRetrofitManager builds it on LOG_API_URL. logClientError's sign
 * must be computed over exactly the field values sent with it.
 */
interface  ApiService {
    /**
     * 提交错误日志
     * sign 	字符串；签名
     * timestamp	数字；时间戳，毫秒
     * level	数字；错误等级
     * appid	字符串；应用标示
     * title	字符串；标题
     * message	字符串；错误信息
     * content	字符串；错误详细内容
     */
    @FormUrlEncoded
    @POST("Logs/ClientAPI")
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    fun logClientError(
        @Field("sign") sign: String,
        @Field("timestamp") timestamp: Long,
        @Field("level") level: Int,
        @Field("appid") appid: String,
        @Field("title") title: String,
        @Field("message") message: String,
        @Field("content") content: String
    ): Call<Any>

    /**
     * 刷新token
     *
     * grant_type	String	授权类型
     * client_id	String	客户端ID client_id
     * client_secret	String	客户端密码
     * refresh_token	String	需要刷新的refresh_token令牌
     */
    @FormUrlEncoded
    @POST("connect/token")
    fun refreshToken(
        @Field("grant_type") grant_type: String,
        @Field("client_id") client_id: String,
        @Field("client_secret") client_secret: String,
        @Field("refresh_token") refresh_token: String
    ): Call<BaseBean<RefreshTokenBean>>


}
