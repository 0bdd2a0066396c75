/*
 * Retries a request once after a 401. It trades the stored refresh token for a new access token
 * through a separate synchronous Retrofit call. It saves the new tokens and timing through
 * Preference-backed properties, then resends the original request with the new Authorization and
 * version headers.
 */
package com.welletec.baselibs.net

import android.content.Context
import android.content.pm.PackageManager
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.api.ApiService
import com.welletec.baselibs.api.Constants
import com.welletec.baselibs.bean.RefreshTokenBean
import com.welletec.baselibs.utils.Preference
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import java.io.IOException

class TokenInterceptor : Interceptor {

    /**
     * Delegated to Preference under these keys, so values outlive this instance; access_token
     * holds the whole "Bearer …" header value written below.
     */
    private var accessToken: String by Preference("access_token", "")
    private var refreshToken: String by Preference("refresh_token", "")
    private var effectiveTime: Int by Preference("token_effective_time", 0)
    private var getTokenTime: Long by Preference("get_token_time", 0L)

    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        var realResponse: Response = chain.proceed(request)

        // Only a 401 triggers a refresh; other responses pass through untouched, and the retried
        // response is returned whatever its code.
        if (realResponse.code == 401) {
            val newAccessToken = refreshAccessToken()
            // The first response is closed before the second proceed so its body and connection
            // are released.
            realResponse.close()
            realResponse = chain.proceed(
                request.newBuilder()
                    //使用新的accessToken重新请求
                    .header("Authorization", newAccessToken)
                    .header("version", getAppVersionName(BaseApplication.context)).build()
            )
        }

        return realResponse
    }

    private fun getAppVersionName(context: Context): String {
        try {
            val pi = context.applicationContext.packageManager.getPackageInfo(context.packageName, 0)
            return pi.versionName
        } catch (ex: PackageManager.NameNotFoundException) {
            // fall back to the default version below
        }
        // Used only when the package lookup throws NameNotFoundException.
        return "1.0.1"

    }

    /**
     * 拿 refreshToken 换取新的 accessToken
     */
    @Throws(IOException::class)
    private fun refreshAccessToken(): String {
        // Class-wide lock makes concurrent 401s refresh one at a time; each waiting thread still
        // sends its own refresh with the refresh token current when it enters.
        synchronized(TokenInterceptor::class.java) {

            val loggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)
            // A separate client without this interceptor, so the refresh call itself cannot start
            // another refresh.
            val ok = OkHttpClient.Builder().addInterceptor(loggingInterceptor).build()
            val builder = Retrofit.Builder()
                .baseUrl(Constants.OAUTH_URL)
                .addConverterFactory(ResultCheckConverterFactory.create())
                .client(ok)
            val api = builder.build().create(ApiService::class.java)
            //同步请求方式，获取最新的Token
            val response = api.refreshToken(
                grant_type = "refresh_token",
                client_id = "AndroidClient",
                client_secret = "YOUR_CLIENT_SECRET",
                refresh_token = refreshToken
            )
                .execute();
            //刷新完成后，将新的accessToken保存起来
            var data = response.body()
            // Tokens change only for a non-null body with code 0; otherwise the stored tokens stay
            // as they were and the old access token is returned.
            if (data?.code == 0) {
                // Refresh moment in epoch milliseconds, stored beside expires_in in effectiveTime.
                getTokenTime = System.currentTimeMillis()
                accessToken = "Bearer ${(data.data as RefreshTokenBean).access_token}"
                refreshToken = (data.data as RefreshTokenBean).refresh_token
                effectiveTime = (data.data as RefreshTokenBean).expires_in
            }
        }

        return accessToken
    }
}
