/*
 * Builds one Retrofit client for the log service on demand and exposes its ApiService as
 * apiService2. The first read of apiService2 runs getRetrofit, which fills both lateinit fields
 * under double-checked locking; nothing else writes them. BaseApplication.instance() must be
 * usable by then, because the cache directory comes from it.
 */
package com.welletec.baselibs.net

import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.api.ApiService
import com.welletec.baselibs.api.Constants
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 异常上报专用的Retrofit单例管理类
 *      与业务接口隔离，不添加签名、令牌等业务相关拦截器
 */
object ExceptionRetrofitManager {

    private lateinit var retrofit: Retrofit
    private lateinit var okHttpClient: OkHttpClient

    // 获取 Retrofit 实例（全局唯一）
    // A block body: Kotlin 1.7.21 drops an apply block that checks ::retrofit.isInitialized.
    private fun getRetrofit(): Retrofit {
        // Checked without the lock and again inside it, so concurrent first callers build only one
        // client.
        if (!::retrofit.isInitialized) {
            synchronized(ExceptionRetrofitManager::class.java) {
                // Constants.LOG_API_URL is read only here, so a dnwx.server property set after the
                // first build has no effect.
                if (!::retrofit.isInitialized) {
                    // 日志拦截器
                    val logging = HttpLoggingInterceptor()
                    // BODY logs whole request and response bodies, report payloads included. This
                    // client carries no ErrorLogInterceptor, so its own failures are not reported
                    // again.
                    logging.level = HttpLoggingInterceptor.Level.BODY

                    /**
                     * 配置 OkHttp 缓存
                     */
                    //设置 Cache 目录
                    val file = File(BaseApplication.instance().getCacheDir(), "cache")
                    //设置缓存 50M
                    val cache = Cache(file, 50L * 1024 * 1024)
                    //构建 OkHttpClient
                    okHttpClient = OkHttpClient.Builder()
                        .addInterceptor(logging)
                        .cache(cache)
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .build()
                    // 构建 Retrofit（独立连接，无复杂拦截器）
                    retrofit = Retrofit.Builder()
                        .baseUrl(Constants.LOG_API_URL)
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                }
            }
        }
        return retrofit
    }

    // 获取ApiService实现类
    val apiService2: ApiService by lazy { getRetrofit().create(ApiService::class.java) }


}
