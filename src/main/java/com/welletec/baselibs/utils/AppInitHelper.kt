/*
 * A single lazily created helper. init does its work only on the first call; later calls return at
 * once.
 */
package com.welletec.baselibs.utils

import android.content.Context
import android.util.Log
import com.tencent.smtt.sdk.QbSdk

/**
 * Start-up work left out of the application class: preparing the X5 web core that the document
 * and web pages use. Runs once per process.
 */
class AppInitHelper private constructor() {

    private var initialised = false

    fun init(context: Context) {
        if (initialised) return
        initialised = true
        // The application context is passed, so the SDK never keeps a caller's activity.
        QbSdk.initX5Environment(context.applicationContext, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {}

            // Only logs whether the X5 core loaded; nothing waits on this callback.
            override fun onViewInitFinished(isX5: Boolean) {
                Log.d("AppInitHelper", "X5 core loaded: $isX5")
            }
        })
    }

    companion object {
        private val helper by lazy { AppInitHelper() }

        /**
         * Always returns the same instance and is never null, despite the nullable type.
         */
        fun getInstance(): AppInitHelper? = helper
    }
}
