/*
 * Bound service whose PlayBinder posts and cancels one ongoing notification. Tapping the
 * notification reopens the activity class the caller passes in. Binding goes through
 * bindPlayService, and destroying the service cancels the notification too.
 */
package com.example.polyv_sdk.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat

/**
 * Bound by the player screen; its binder shows the "playing in the background" notification,
 * which brings the player screen back to the front, and removes it again.
 */
class PolyvBackgroundPlayService : Service() {

    inner class PlayBinder : Binder() {
        fun start(title: String, content: String, @DrawableRes icon: Int, cls: Class<*>) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist from Android 8 on; creating a channel again with the same values
            // changes nothing, so every start may call this.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, "后台播放", NotificationManager.IMPORTANCE_LOW)
                )
            }
            // REORDER_TO_FRONT brings a running instance of cls forward instead of stacking
            // another one.
            val intent = Intent(this@PolyvBackgroundPlayService, cls).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            // FLAG_IMMUTABLE exists from API 23; older versions get 0.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
            val notification = NotificationCompat.Builder(this@PolyvBackgroundPlayService, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this@PolyvBackgroundPlayService, 0, intent, flags))
                .build()
            // The fixed id makes each start replace the previous notification rather than add a
            // second one.
            manager.notify(NOTIFICATION_ID, notification)
        }

        fun stop() {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
        }
    }

    private val binder = PlayBinder()

    override fun onBind(intent: Intent?): IBinder = binder

    /**
     * Cancels the notification so it doesn't outlive the service.
     */
    override fun onDestroy() {
        binder.stop()
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "polyv_background_play"
        private const val NOTIFICATION_ID = 20_001

        @JvmStatic
        fun bindPlayService(context: Context, connection: ServiceConnection) {
            // BIND_AUTO_CREATE creates the service if needed; it then lives as long as something
            // is bound to it.
            context.bindService(Intent(context, PolyvBackgroundPlayService::class.java), connection, Context.BIND_AUTO_CREATE)
        }
    }
}
