/*
 * Each instance owns one Retrofit, built lazily the first time getRetrofit is called. All of its
 * requests go through the same OkHttp client, interceptors, converter and shared timeout, and
 * services are created from that Retrofit. instance serves BASE_API_URL, while subclasses pass
 * another base URL.
 */
package com.welletec.baselibs.net

import com.welletec.baselibs.api.Constants
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit

/**
 * Client of the app's API on baseUrl: sends the stored token and the app version, refreshes the
 * token on HTTP 401, reports other failed HTTP codes and opens the login screen on a body code
 * 401/406.
 */
open class RequestClient(private val baseUrl: String) {

    /**
     * Built once on first use.
     */
    private val built: Retrofit by lazy {
        // Interceptors run in the order added: the headers are set before a 401 can be retried, and
        // ErrorLogInterceptor sees both the first response and the retried one.
        val client = OkHttpClient.Builder()
            .addInterceptor(AuthHeaderInterceptor())
            .addInterceptor(TokenInterceptor())
            .addInterceptor(ErrorLogInterceptor())
            .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
            .connectTimeout(Constants.TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .readTimeout(Constants.TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .writeTimeout(Constants.TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .build()
        // LoginRedirectConverterFactory converts every body, so no other converter is added.
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(LoginRedirectConverterFactory.create())
            .build()
    }

    /**
     * Every call returns the same Retrofit, so the services of one instance share its OkHttp
     * client and connection pool.
     */
    fun getRetrofit(): Retrofit = built

    companion object {
        /**
         * by lazy is synchronized by default, so concurrent first calls still build a single
         * client.
         */
        val instance: RequestClient by lazy { RequestClient(Constants.BASE_API_URL) }
    }
}
