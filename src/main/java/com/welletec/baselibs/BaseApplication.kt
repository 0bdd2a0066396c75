/*
 * Stores itself in a companion field in onCreate, and every accessor reads that field.
 */
package com.welletec.baselibs

import android.app.Application
import android.content.Context

/**
 * Holds the application and its context for code that has no context of its own. Both are set in
 * onCreate, so reading them earlier throws.
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    fun appContext(): Context = applicationContext

    companion object {
        private var app: BaseApplication? = null

        /**
         * JvmName avoids a JVM clash between this getter's default name, getInstance, and the
         * getInstance function below.
         */
        @get:JvmName("instanceOf")
        val instance: BaseApplication
            get() = app ?: throw IllegalStateException("BaseApplication has not been created")

        /**
         * Renamed for the same reason: the default name getContext would clash with the getContext
         * function below.
         */
        @get:JvmName("contextOf")
        val context: Context
            get() = instance.applicationContext

        fun instance(): BaseApplication = instance
        fun getInstance(): BaseApplication = instance
        fun getContext(): Context = context
        fun getAppContext(): Context = context
        fun appContext(): Context = context
        fun context(): Context = context
    }
}
