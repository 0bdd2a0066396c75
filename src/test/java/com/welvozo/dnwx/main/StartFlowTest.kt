/*
 * Checks what the app does around start and outside its screens. The first test seeds a forced
 * renewal and local learning records, starts MainActivity logged in, and then watches the update
 * dialog, the alert notice, the install log and the record upload; it removes its seed rows in
 * finally. The push test feeds transmit messages to GeTuiIntentService and inspects the
 * notifications posted through Robolectric's NotificationManager shadow. The WeChat test replaces
 * MyApplication.wxapi with a dynamic proxy that records requests, shares through WeChatHelper, and
 * replays a response into WXEntryActivity.
 */
package com.welvozo.dnwx.main

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTTransmitMessage
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.welletec.baselibs.bean.LearnRecordsInfo
import com.welletec.baselibs.learnrecord.LearnRecordsHelper
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welvozo.dnwx.MyApplication
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.service.GeTuiIntentService
import com.welvozo.dnwx.ui.community.activity.InvitationDetailActivity
import com.welvozo.dnwx.ui.home.activity.NoticeActivity
import com.welvozo.dnwx.ui.home.activity.OnLineAskActivity
import com.welvozo.dnwx.ui.main.MainActivity
import com.welvozo.dnwx.view.dialog.AlertNoticeDialog
import com.welvozo.dnwx.view.dialog.UpdateDialog
import com.welvozo.dnwx.wxapi.WXEntryActivity
import com.welvozo.dnwx.wxapi.WeChatHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Store
import java.lang.reflect.Proxy

/** Start flow: the calls MainActivity makes at start; push messages, WeChat share and the return from WeChat. */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = StandIn.server.store

    @Test
    fun startShowsUpdateAndAlertLogsInstallOnceAndUploadsFinishedRecords() {
        // The start flow runs logged in, which the alert notice needs.
        StandIn.login()
        // The upload selects records by this user code, so only S0001's finished record should
        // leave the device.
        var userCode by Preference("user_code", "")
        userCode = "S0001"
        // Read through the delegate on each access, so the wait below sees the flag turn false
        // once the install is logged.
        val install by Preference("install", true)
        val records = LearnRecordsHelper.getInstance(app)
        val mine = LearnRecordsInfo("S0001", "node_s3", "2026-12-01 10:00:00", "2026-12-01 10:20:00", 1200, 1.0f, 1, 1)
        val other = LearnRecordsInfo("S0999", "node_s3", "2026-12-01 10:00:00", "2026-12-01 10:20:00", 1200, 1.0f, 1, 1)
        // Built with the shorter constructor, without the second timestamp and the 1200 that the
        // finished records carry, and it must stay on the device.
        val open = LearnRecordsInfo("S0001", "node_s3_open", "2026-12-01 11:00:00", 1.0f, 1, 1)
        listOf(mine, other, open).forEach { records.insertRecord(it) }
        // Only rows whose node id starts with node_s3 are compared, so other records in the table
        // do not affect the checks; each row becomes "user/node".
        val ours = { records.queryAll().filter { it.nodeId.startsWith("node_s3") }.map { it.userId + "/" + it.nodeId } }
        // The inserts are awaited before MainActivity starts, so the upload sees all three rows.
        StandIn.until { ours().size == 3 }
        // The inserted row is kept so finally can remove it, so later starts do not also get the
        // forced update.
        val renewal = store.insert("renewals", Store.obj("id", "r_s3", "renewal_type", 1, "version_number", "9.9.9",
            "download_link", "files/dnwx-9.9.9.apk", "isForcedRenewal", true, "remark", "修复若干问题", "file_md5", ""))
        // The count is taken before start, so the checks below expect exactly one more log
        // whatever earlier tests left.
        val logs = store.list("install_logs").size()
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            StandIn.until { main.supportFragmentManager.fragments.any { it is UpdateDialog } }
            val update = main.supportFragmentManager.fragments.filterIsInstance<UpdateDialog>().single().requireView()
            assertEquals("修复若干问题", update.findViewById<TextView>(R.id.tv_dialog_content).text.toString())
            // a forced update has no cancel button
            assertEquals(View.GONE, update.findViewById<View>(R.id.bn_right).visibility)
            assertEquals("立即更新", update.findViewById<Button>(R.id.bn_left).text.toString())

            // logged in: the alert notice shows, and its image opens the post
            StandIn.until { main.supportFragmentManager.fragments.any { it is AlertNoticeDialog } }
            val alert = main.supportFragmentManager.fragments.filterIsInstance<AlertNoticeDialog>().single()
            alert.requireView().findViewById<View>(R.id.alert_img).performClick()
            val post = shadowOf(main).nextStartedActivity
            assertEquals(InvitationDetailActivity::class.java.name, post.component?.className)
            // The post id in the intent comes from the latest row in alert_notices.
            assertEquals(store.list("alert_notices").last().asJsonObject.get("post_id").asString, post.getStringExtra("POST_ID"))

            // Both conditions must hold: the install flag is cleared and a single new log is
            // stored.
            StandIn.until { !install && store.list("install_logs").size() == logs + 1 }
            val log = store.list("install_logs").last().asJsonObject
            assertEquals(1, log.get("system_type").asInt)
            assertTrue(log.get("machine_id").asString.isNotEmpty())

            // the finished record of this user is sent and deleted; the other user's and the open one stay
            StandIn.until { ours() == listOf("S0999/node_s3", "S0001/node_s3_open") }
            val sentRecord = store.where("study_records") { it.get("node_id")?.asString == "node_s3" }.single()
            // The uploaded row carries the record's 1200 as study_long_second and 0 as video_type.
            assertEquals(listOf(0, 1200), listOf(sentRecord.get("video_type").asInt, sentRecord.get("study_long_second").asInt))

            // A second start with the install flag now false, followed by a fixed 1.5-second wait,
            // must not add a second install log.
            Robolectric.buildActivity(MainActivity::class.java).setup()
            val end = System.currentTimeMillis() + 1500
            StandIn.until { System.currentTimeMillis() > end }
            assertEquals(logs + 1, store.list("install_logs").size())
        } finally {
            // The app deletes the uploaded record itself; the two records that stay, and the
            // renewal, are removed here so other tests start without them.
            store.remove("renewals", renewal)
            records.deleteRecord(other)
            records.deleteRecord(open)
        }
    }

    @Test
    fun pushMessagesPostNotificationsThatOpenTheirScreens() {
        val service = Robolectric.buildService(GeTuiIntentService::class.java).create().get()
        // Wraps a JSON body with push_msg_type and a data object in a GTTransmitMessage and hands
        // it to the service through onStartCommand under GTIntentService.EXTRA_MESSAGE. Each push
        // gets its own message id, built from its text.
        fun push(type: Int, name: String, msg: String, product: String) {
            val json = """{"push_msg_type":$type,"data":{"name":"$name","msg":"$msg","product_id":"$product"}}"""
            val message = GTTransmitMessage("app", "task", "m_$msg", json.toByteArray(), app.packageName, "cid")
            service.onStartCommand(Intent().putExtra(GTIntentService.EXTRA_MESSAGE, message), 0, 1)
        }
        push(1, "老师", "第一条回复", "prod_a")
        push(1, "老师", "另一门课的回复", "prod_b")
        push(1, "老师", "第二条回复", "prod_a")
        push(2, "系统通知", "明晚维护", "")
        // Type 3 must post nothing, which the key set below checks.
        push(3, "未知", "不显示", "")

        val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // Keyed by notification text, which is unique among these pushes, so each notification can
        // be looked up directly.
        val byText = posted.associateBy { it.extras.getString(Notification.EXTRA_TEXT) }
        // a later reply on the same course replaces its notification
        assertEquals(setOf("第二条回复", "另一门课的回复", "明晚维护"), byText.keys)
        // savedIntent is the Intent the notification's PendingIntent was built from, so this
        // checks the screen and product that a tap would open.
        val chat = shadowOf(byText["第二条回复"]!!.contentIntent).savedIntent
        assertEquals(OnLineAskActivity::class.java.name, chat.component?.className)
        assertEquals("prod_a", chat.getStringExtra(OnLineAskActivity.EXTRA_DATA))
        assertEquals("prod_b", shadowOf(byText["另一门课的回复"]!!.contentIntent).savedIntent.getStringExtra(OnLineAskActivity.EXTRA_DATA))
        // A type 2 push opens NoticeActivity.
        assertEquals(NoticeActivity::class.java.name, shadowOf(byText["明晚维护"]!!.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun weChatShareBuildsItsRequestsAndTheAnswerComesBack() {
        val sent = mutableListOf<BaseReq>()
        var installed = false
        // A java.lang.reflect.Proxy implementing IWXAPI. isWXAppInstalled reads the local flag,
        // sendReq records the request, and handleIntent rebuilds a SendMessageToWX.Resp from the
        // intent extras and passes it to the handler's onResp. Every other method returns false
        // when its return type is primitive boolean, because null would fail to unbox there, and
        // null otherwise.
        MyApplication.wxapi = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
            when (m.name) {
                "isWXAppInstalled" -> installed
                "sendReq" -> sent.add(args[0] as BaseReq)
                "handleIntent" -> (args[1] as IWXAPIEventHandler).onResp(SendMessageToWX.Resp((args[0] as Intent).extras)).let { true }
                else -> if (m.returnType == Boolean::class.javaPrimitiveType) false else null
            }
        } as IWXAPI
        // A plain Activity is enough as the context for sharing.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Each share gets a fresh 400 by 400 bitmap, so no share depends on a bitmap given to
        // another.
        fun bitmap() = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)

        // With WeChat reported missing, the share shows a toast and sends no request.
        WeChatHelper.shareImage(activity, bitmap(), WeChatHelper.SCENE_SESSION)
        assertEquals("尚未安装微信", ShadowToast.getTextOfLatestToast())
        assertTrue(sent.isEmpty())

        installed = true
        WeChatHelper.shareImage(activity, bitmap(), WeChatHelper.SCENE_TIMELINE)
        WeChatHelper.shareWebpage(activity, "资讯标题", "摘要", bitmap(), "http://host/html/h5/article.html?article_id=a1")
        WeChatHelper.shareMiniProgram(activity, "课程", "简介", bitmap(), "pages/article/details/details?id=a1")
        // Destructuring takes the first three requests in send order: image, webpage, mini
        // program.
        val (image, web, mini) = sent.map { it as SendMessageToWX.Req }
        assertTrue(image.message.mediaObject is WXImageObject && image.scene == SendMessageToWX.Req.WXSceneTimeline)
        assertEquals("http://host/html/h5/article.html?article_id=a1", (web.message.mediaObject as WXWebpageObject).webpageUrl)
        assertEquals(listOf("资讯标题", "摘要"), listOf(web.message.title, web.message.description))
        assertEquals("pages/article/details/details?id=a1", (mini.message.mediaObject as WXMiniProgramObject).path)
        assertEquals(SendMessageToWX.Req.WXSceneSession, mini.scene)
        // Every request, the image share included, must carry non-empty thumbnail data.
        assertTrue(sent.all { (it as SendMessageToWX.Req).message.thumbData.isNotEmpty() })

        // back from WeChat: the share result goes to the bus and the entry screen closes
        val results = mutableListOf<String>()
        // Listens on the pk_share topic with this test as owner, so the unregister in finally
        // drops the listener before other tests post to the bus.
        RxBus.get().subscribe(this, "pk_share", object : RxBus.EventListener<String> {
            override fun onEvent(t: String) { results += t }
        })
        try {
            // -2 is set as the response's error code and written into the intent extras with
            // toBundle. The proxy's handleIntent reads it back and delivers it to WXEntryActivity,
            // which must then post "-2" on the bus and finish.
            val resp = SendMessageToWX.Resp().apply { errCode = -2 }
            val intent = Intent(app, WXEntryActivity::class.java).putExtras(Bundle().also { resp.toBundle(it) })
            val entry = Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
            assertEquals(listOf("-2"), results)
            assertTrue(entry.isFinishing)
        } finally {
            RxBus.get().unregister(this)
        }
    }
}
