/*
 * Builds the shared Retrofit instance once per process, on first use. It uses an OkHttp client
 * with an error-logging interceptor, an HTTP logging interceptor, a 50 MB disk cache and 10-second
 * timeouts, and adds RxJava2 call adapters and Gson conversion against Constants.OAUTH_URL.
 */
package com.welletec.baselibs.net

import android.content.pm.ApplicationInfo
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.api.Constants
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit

object ApiClient {

    private var retrofit: Retrofit? = null
    private var client: OkHttpClient? = null

    fun getRetrofit(): Retrofit {
        // Double-checked locking: the outer test skips the lock once built, and the inner test
        // stops a thread that waited on the lock from building a second instance.
        if (retrofit == null) {
            synchronized(ApiClient::class.java) {
                if (retrofit == null) {
                    // Full body logging only when the app is flagged debuggable; otherwise nothing
                    // is logged.
                    val debuggable = (BaseApplication.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
                    val loggingInterceptor = HttpLoggingInterceptor().setLevel(
                        if (debuggable) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                    )
                    //设置 请求的缓存的大小跟位置
                    val cacheFile = File(BaseApplication.context.cacheDir, "cache")
                    // 50 * 1024 * 1024 = 52,428,800 bytes, kept in a "cache" subfolder of the
                    // app's cache directory.
                    val cache = Cache(cacheFile, 50 * 1024 * 1024) //50Mb 缓存的大小
                    // ErrorLogInterceptor is added first, so it runs ahead of the logging
                    // interceptor on each call.
                    client = OkHttpClient.Builder()
                        .addInterceptor(ErrorLogInterceptor())
                        .addInterceptor(loggingInterceptor)
                        .cache(cache) //添加缓存
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .build()
                    retrofit = Retrofit.Builder()
                        .baseUrl(Constants.OAUTH_URL)
                        .client(client!!)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                }
            }
        }
        // Non-null here because this call or an earlier one assigned it above.
        return retrofit!!;
    }

}
