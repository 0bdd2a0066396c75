/*
 * Turns push-SDK callbacks into local notifications and log lines. A transparent message is
 * acknowledged with a feedback call, then its payload is parsed from JSON into a GTMessageBean and
 * routed by push_msg_type to a chat or system-notice notification. Chat notifications are tracked
 * per product in a companion map of notification ids, while a per-instance counter hands out new
 * ids and steps past ids already taken in that map. onCreate must run first, because it fetches
 * the notification manager and, on Android O and later, creates both channels the builders post
 * to.
 */
package com.welvozo.dnwx.service

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.GTMessageBean
import com.welvozo.dnwx.ui.home.activity.NoticeActivity
import com.welvozo.dnwx.ui.home.activity.OnLineAskActivity
import com.google.gson.Gson
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.PushManager
import com.igexin.sdk.message.BindAliasCmdMessage
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage

class GeTuiIntentService : GTIntentService() {
    private val TAG = "GTIntentService"

    /**
     * This is set in onCreate. If it is still null, the safe calls below skip notify, so no
     * notification is posted.
     */
    private var notificationManager: NotificationManager? = null

    private val chatChannelId: String = "chat"
    private val chatChannelName: String = "聊天消息"
    private val noticeChannelId: String = "notice"
    private val noticeChannelName: String = "系统通知"

    companion object {
        private // 产品id -> 通知id
        /**
         * The map lives in the companion object, so it is shared by every instance of the service.
         * getNotificationIds hands out this same map rather than a copy, so callers see and can
         * change the live entries.
         */
        val notificationIds = HashMap<String, Int>()
        fun getNotificationIds(): HashMap<String, Int> {
            return notificationIds
        }
    }

    /**
     * This is the next id to post under. It starts at 0 in each new instance and goes up by one
     * after every notify.
     */
    private var notificationId: Int = 0

    /**
     * It is set when an SDK notification is clicked and reset to empty after each non-null payload
     * is handled.
     */
    private var lastMessageId: String = ""


    override fun onCreate() {
        super.onCreate()
        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // NotificationChannel exists only from API 26. On those versions, a notification posted to
        // a channel id that was never created is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(
                chatChannelId,
                chatChannelName,
                NotificationManager.IMPORTANCE_HIGH
            )
            createNotificationChannel(
                noticeChannelId,
                noticeChannelName,
                NotificationManager.IMPORTANCE_HIGH
            )
        }

    }

    override fun onReceiveServicePid(context: Context?, pid: Int) {
        Log.d(TAG, "onReceiveServicePid -> $pid")
    }

    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage) {
        val appId = msg.appid
        val taskId = msg.taskId
        val messageId = msg.messageId
        val payload = msg.payload
        val pkgName = msg.pkgName
        val clientId = msg.clientId
        // This is sent before the payload is checked, so it also goes out for a null payload.
        PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001)
        //处理透传消息
        if (payload == null) {
            Log.e(TAG, "receiver payload = null")
        } else {
            val json = String(payload)
            val messageBean = Gson().fromJson(json, GTMessageBean::class.java)

            // Any push_msg_type other than 1 or 2 posts nothing, but lastMessageId is still reset
            // below.
            when (messageBean.push_msg_type) {
                1 -> { // 聊天消息
                    showChatNotification(
                        messageBean.data.name,
                        messageBean.data.msg,
                        messageBean.data.product_id
                    )
                }
                2 -> { // 系统通知
                    showNoticeNotification(messageBean.data.name, messageBean.data.msg)
                }
            }

            lastMessageId = ""
        }
    }

    override fun onReceiveClientId(context: Context?, clientid: String) {
        Log.e(TAG, "onReceiveClientId -> clientid = $clientid")
    }

    override fun onReceiveOnlineState(context: Context?, online: Boolean) {
        Log.d(TAG, "onReceiveOnlineState -> " + (if (online) "online" else "offline"))
    }

    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> $cmdMessage")
        val action = cmdMessage.action
        // 10010：绑定别名结果
        if (action == 10010) {
            // Only action 10010 is cast to BindAliasCmdMessage. Any other command result is just
            // logged above.
            val alias = cmdMessage as BindAliasCmdMessage
            logBindAliasResult(alias)
        }
    }

    override fun onNotificationMessageArrived(context: Context?, message: GTNotificationMessage) {
        return
    }

    override fun onNotificationMessageClicked(context: Context?, message: GTNotificationMessage) {
        lastMessageId = message.messageId
    }

    private fun logBindAliasResult(alias: BindAliasCmdMessage) {
        val sn = alias.sn
        val code = alias.code
        val text: String
        // The result is only logged. Codes not listed here fall into the generic failure text.
        when (code.toInt()) {
            0 -> {
                text = "绑定别名成功"
            }
            30001 -> {
                text = "绑定别名失败，请求频次超限"
            }
            30007 -> {
                text = "绑定别名失败，别名无效"
            }
            30006 -> {
                text = "绑定别名失败，网络错误"
            }
            30002 -> {
                text = "绑定别名失败，参数错误"
            }
            30008 -> {
                text = "绑定别名失败，sn无效"
            }
            30003 -> {
                text = "绑定别名失败，请求被过滤"
            }
            30005 -> {
                text = "绑定别名失败，未获取到cid"
            }
            else -> {
                text = "绑定别名失败，未知异常"
            }
        }
        Log.d(TAG, "bindAlias result sn = $sn, code = $code, text = $text")
    }

    private fun showNoticeNotification(title: String, message: String) {
        // 重复推送的消息id，正常+1
        run breaking@{
            // This makes one pass in map order and bumps the counter by one for each match. For
            // example, with {A:0, B:1} in that order and a counter of 0, A moves it to 1 and B
            // moves it to 2.
            notificationIds.entries.forEach { entry ->
                if (notificationId == entry.value)
                    notificationId += 1
            }
        }
        // 跳转系统通知activity
        val intent = Intent(this, NoticeActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT means every notice shares one PendingIntent, and
        // each opens NoticeActivity with no extras.
        val pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = NotificationCompat.Builder(
            this,
            noticeChannelId
        ).setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(message)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setContentIntent(pi)
            .build()
        // If an active notification already uses this id, notify replaces it.
        notificationManager?.notify(notificationId, notification)
        notificationId += 1
    }

    private fun showChatNotification(title: String, message: String, id: String) {
        // 重复推送的消息id，正常+1
        run breaking@{
            // return@forEach only moves on to the next entry, like continue, so later entries can
            // still bump the reused id. For example, with {P:3}, a counter of 5 and a new message
            // for P, the id becomes 3 and replaces P's notification, and the counter ends at 4.
            notificationIds.entries.forEach { entry ->
                if (entry.key == id) {
                    notificationId = entry.value
                    return@forEach
                }
                if (notificationId == entry.value)
                    notificationId += 1
            }
        }
        // 跳转聊天详情
        val intent = Intent(this, OnLineAskActivity::class.java)
        // The product id is passed under the key "data".
        intent.putExtra("data", id)

        // The notification id as request code gives each product's notification its own PendingIntent.
        val pi = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = NotificationCompat.Builder(
            this,
            chatChannelId
        ).setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(message)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setContentIntent(pi)
            .build()
        notificationManager?.notify(notificationId, notification)
        // Recording the id after notify lets later messages for this product reuse it, and lets
        // notices step past it.
        notificationIds[id] = notificationId
        notificationId += 1
    }

    /**
     * This is only called from onCreate behind the SDK_INT check. Creating a channel whose id
     * already exists is allowed each time the service starts; Android keeps the user's settings
     * for that id.
     */
    @TargetApi(Build.VERSION_CODES.O)
    fun createNotificationChannel(channelId: String, channelName: String, importance: Int) {
        val channel = NotificationChannel(channelId, channelName, importance)
        channel.enableLights(true)
        channel.setShowBadge(true) //是否在桌面icon右上角展示小红点
        // VISIBILITY_PUBLIC shows the full title and text on the lock screen.
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

}
