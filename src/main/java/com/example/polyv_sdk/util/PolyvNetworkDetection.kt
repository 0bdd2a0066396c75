/*
 * Keeps a connectivity receiver registered from construction until destroy. It reports only
 * changes of type to the listener, and it remembers the user's one-way permission to play over
 * mobile data.
 */
package com.example.polyv_sdk.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/**
 * Watches the connection and tells whether playing over mobile data was allowed by the user.
 */
class PolyvNetworkDetection(context: Context) {

    interface OnNetworkChangedListener {
        fun onChanged(networkType: Int)
    }

    private val appContext = context.applicationContext
    private val connectivity = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Only ever set to true, so permission lasts for the life of this instance.
     */
    private var allowMobile = false
    /**
     * Read at construction, so the listener hears only changes from the type seen then.
     */
    private var lastType = currentType()
    private var listener: OnNetworkChangedListener? = null
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val type = currentType()
            if (type != lastType) {
                lastType = type
                listener?.onChanged(type)
            }
        }
    }

    init {
        appContext.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun isMobileType() = currentType() == TYPE_MOBILE

    fun isWifiType() = currentType() == TYPE_WIFI

    fun isAllowMobile() = allowMobile

    fun allowMobile() {
        allowMobile = true
    }

    fun setOnNetworkChangedListener(listener: OnNetworkChangedListener?) {
        this.listener = listener
    }

    /**
     * Unregisters the receiver; calling it a second time throws, because the receiver is no longer
     * registered.
     */
    fun destroy() {
        listener = null
        appContext.unregisterReceiver(receiver)
    }

    @Suppress("DEPRECATION")
    private fun currentType(): Int {
        val info = connectivity.activeNetworkInfo
        return when {
            // No active network, or one that isn't connected, counts as none.
            info == null || !info.isConnected -> TYPE_NONE
            info.type == ConnectivityManager.TYPE_WIFI -> TYPE_WIFI
            else -> TYPE_MOBILE
        }
    }

    companion object {
        const val TYPE_NONE = 0
        const val TYPE_WIFI = 1
        const val TYPE_MOBILE = 2
    }
}
