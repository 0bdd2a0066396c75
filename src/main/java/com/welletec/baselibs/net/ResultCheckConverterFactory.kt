/*
 * Decodes Retrofit response bodies with Gson and sends the user to the login screen whenever the
 * BaseBean code is not 0. responseBodyConverter wraps the adapter for each type in a
 * ResultBodyConverter. Its convert reads the body text once and checks the code. On a non-zero
 * code it starts a Single, passed through IoMainTransformer, whose observer opens the login
 * activity as the only task. The typed result is decoded and returned in both cases.
 */
package com.welletec.baselibs.net

import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleObserver
import io.reactivex.SingleOnSubscribe
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import android.content.Intent
import java.io.IOException
import java.lang.reflect.Type

/**
 * Retrofit2全局拦截器
 * 拦截返回码非0的情况
 */
class ResultCheckConverterFactory(gson: Gson?) :
    Converter.Factory() {

    /**
     * A null Gson fails at construction; create() passes a new default Gson.
     */
    private val gson: Gson = gson ?: throw NullPointerException("gson == null")

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        val adapter = gson.getAdapter(TypeToken.get(type))
        return ResultBodyConverter(gson, adapter)
    }

    class ResultBodyConverter<T>(
        private val gson: Gson,
        private val adapter: TypeAdapter<T>
    ) : Converter<ResponseBody, T> {

        fun getGson(): Gson {
            return gson
        }

        @Throws(IOException::class)
        override fun convert(responseBody: ResponseBody): T? {
            // string() consumes the body, so json feeds both the code check and the adapter.
            val json = responseBody.string()
            // The check uses a fresh Gson, not the injected one, so custom type adapters do not
            // apply here; any code other than 0, e.g. 401 or 500, triggers the redirect.
            if (Gson().fromJson(json, BaseBean::class.java).code != 0) {
                // Fire-and-forget: the Disposable is dropped, and each failing response starts its
                // own redirect.
                Single.create(ResultStringEmitter)
                    .compose(IoMainTransformerFactory.createTransformer())
                    .subscribe(ResultLoginRedirectObserver())
                // The text is already in json, so closing does not affect the decode below.
                responseBody.close()
            }
            return adapter.fromJson(json)
        }

        private object ResultStringEmitter : SingleOnSubscribe<String> {
            @Throws(Exception::class)
            override fun subscribe(emitter: SingleEmitter<String>) {
                // The emitted string is unused; only the onSuccess call matters.
                emitter.onSuccess("" + emitter.toString())
            }

        }

        private class ResultLoginRedirectObserver : SingleObserver<String> {

            override fun onSubscribe(d: Disposable) {

            }

            override fun onSuccess(s: String) {
                // Looked up by name at run time; ClassNotFoundException is thrown here if the app
                // lacks this class.
                val clazz = Class.forName("com.welvozo.dnwx.ui.login.LoginActivity")
                val intent = Intent(
                    BaseApplication.instance(),
                    clazz
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // 非Activity上下文启动，需要新的任务栈
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK) // 清空已有的任务栈，登录页作为唯一页面
                BaseApplication.instance().startActivity(intent)
            }

            override fun onError(e: Throwable) {

            }
        }

    }

    companion object {

        fun create(gson: Gson): ResultCheckConverterFactory {
            return ResultCheckConverterFactory(gson)
        }

        fun create(): ResultCheckConverterFactory {
            return create(Gson())
        }
    }

}
