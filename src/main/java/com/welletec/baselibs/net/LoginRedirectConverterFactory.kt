/*
 * Decodes Retrofit response bodies with Gson while watching for an expired or unauthorised
 * session. responseBodyConverter gives each response type a GsonBodyConverter. Its convert reads
 * the body text once and peeks at the BaseBean code. On 401 or 406 it starts a Single, passed
 * through IoMainTransformer, whose LoginRedirectObserver opens the login activity as the only
 * task. The body is decoded to the requested type either way, so callers still receive it.
 */
package com.welletec.baselibs.net

import android.content.Intent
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
import java.io.IOException
import java.lang.reflect.Type

/**
 * Retrofit2全局拦截器
 * 拦截token失效的情况
 */
class LoginRedirectConverterFactory(gson: Gson?) : Converter.Factory() {

    /**
     * A null Gson fails at construction; create() supplies a default Gson.
     */
    private val gson: Gson = gson ?: throw NullPointerException("gson == null")

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        val adapter = gson.getAdapter(TypeToken.get(type))
        return GsonBodyConverter(gson, adapter)
    }

    class GsonBodyConverter<T>(
        private val gson: Gson,
        private val adapter: TypeAdapter<T>
    ) : Converter<ResponseBody, T> {

        @Throws(IOException::class)
        override fun convert(responseBody: ResponseBody): T? {
            // string() consumes the body, so json is parsed twice: once as BaseBean for the code
            // check and once by the target adapter.
            val json = responseBody.string()
            val baseBean = gson.fromJson(json, BaseBean::class.java)
            // Gson returns null for an empty body, which skips the check.
            if (null != baseBean
                && (baseBean.code == 406
                        || baseBean.code == 401)
            ) {//token失效
                // The redirect is not awaited and its Disposable is dropped; each matching
                // response starts its own, so several 401s in parallel open the login screen
                // several times.
                Single.create(StringEmitter)
                    .compose(IoMainTransformerFactory.createTransformer())
                    .subscribe(LoginRedirectObserver())
                // The text is already in json, so closing here does not affect the decode below.
                responseBody.close()
            }
            return adapter.fromJson(json)
        }

        private object StringEmitter : SingleOnSubscribe<String> {
            @Throws(Exception::class)
            override fun subscribe(emitter: SingleEmitter<String>) {
                // The observer ignores the emitted value; emission only triggers onSuccess.
                emitter.onSuccess(emitter.toString() + "")
            }

        }

        private class LoginRedirectObserver : SingleObserver<String> {

            override fun onSubscribe(d: Disposable) {

            }

            override fun onSuccess(s: String) {
                // Loaded by name, so no compile-time reference to the app module is needed; a
                // missing class throws ClassNotFoundException here.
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

        fun create(gson: Gson): LoginRedirectConverterFactory {
            return LoginRedirectConverterFactory(gson)
        }

        fun create(): LoginRedirectConverterFactory {
            return create(Gson())
        }
    }
}
