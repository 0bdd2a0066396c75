/*
 * Covers the practice PK screens: the home with its profile, rankings and records, subject
 * switching, the result screen's share reward, and a live two-player match over a WebSocket. The
 * tests write PK rows into the store behind StandIn.server and launch activities with Robolectric.
 * They drive the screens with clicks, RxBus posts or a second socket client, then compare screen
 * text and store rows. In the live test, a Rival client runs on its own socket thread while the
 * test thread idles the main looper in a loop until the result screen starts, answering each new
 * question once. That test removes the records the game made and copies saved profile fields back
 * in its finally block.
 */
package com.welvozo.dnwx.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.bean.EveryDayPkBean
import com.welvozo.dnwx.net.NetAppProvider
import com.welvozo.dnwx.ui.pk.activity.DoublePkMatchIngActivity
import com.welvozo.dnwx.ui.pk.activity.DoublePkResultActivity
import com.welvozo.dnwx.ui.pk.activity.PkExplainActivity
import com.welvozo.dnwx.ui.pk.activity.PracticePkHomeActivity
import com.welvozo.dnwx.ui.pk.activity.PracticePkRecordActivity
import com.welvozo.dnwx.ui.pk.activity.PracticePkResultActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeAnalysisActivity
import com.welvozo.dnwx.view.dialog.PkShareDialog
import java.net.URI
import java.time.Duration
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Store

/** PK home and rankings, records, result share reward, analysis, continue. */
@RunWith(RobolectricTestRunner::class)
class PkHomeTest {

    private val store get() = StandIn.server.store
    /**
     * A getter, so each read gives the current application shadow and its started activities.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * Inserts a finished PK record for u1 on subject s1 with the given pk and sheet ids and shared
     * false. It returns the live row so a test can later read fields the app changes.
     */
    private fun record(pkId: String, sheet: String) = store.insert("pk_records", Store.obj("pk_id", pkId, "sheet_id", sheet,
        "user_id", "u1", "subject_id", "s1", "pk_type", 809, "pk_result", 1, "use_second", 40, "right_count", 5,
        "done_count", 5, "total_count", 5, "total_score", 50, "star_state", 1, "get_energy", 10, "is_up", false,
        "dan_name", "青铜", "star_count", 1, "shared", false, "time", "2099-01-01 00:00:00"))

    @Test
    fun homeShowsProfileAndRankPerTabAndRecordsListOwnPks() {
        StandIn.login()
        record("pk_p2", "sh_none")
        val home = Robolectric.buildActivity(PracticePkHomeActivity::class.java, Intent().putExtra("subjectId", "s1")).setup().get()
        fun text(id: Int) = home.findViewById<TextView>(id).text.toString()
        StandIn.until { text(R.id.tv_subject_name) == "大学语文" }
        // The expected total counts all of u1's records on s1, the seeded ones plus the one just
        // added.
        val own = store.where("pk_records") { it["user_id"]?.asString == "u1" && it["subject_id"]?.asString == "s1" }
        assertEquals("${own.size}场", text(R.id.tv_total_count))
        StandIn.until { text(R.id.tv_user_ranking).startsWith("我的段位排名") }
        // The ranking line changes with the tab: it starts as the dan ranking and becomes the
        // daily win-rate ranking after tab_day.
        home.findViewById<View>(R.id.tab_day).performClick()
        StandIn.until { text(R.id.tv_user_ranking).startsWith("我的日胜率排名") }

        home.findViewById<View>(R.id.btn_record).performClick()
        val toRecords = app.nextStartedActivity
        assertEquals("s1", toRecords.getStringExtra("subjectId"))
        val records = Robolectric.buildActivity(PracticePkRecordActivity::class.java, toRecords).setup().get()
        val list = records.findViewById<RecyclerView>(R.id.record_rl)
        StandIn.until { list.adapter!!.itemCount > 0 }
        // The list shows at most 20 records, so 23 stored records give 20 items and 3 give 3.
        assertEquals(minOf(20, own.size), list.adapter!!.itemCount)
    }

    @Test
    fun aSubjectSwitchedToStaysWhenTheHomeIsRecreated() {
        StandIn.login()
        val controller = Robolectric.buildActivity(PracticePkHomeActivity::class.java, Intent().putExtra("subjectId", "s1")).setup()
        StandIn.until { controller.get().findViewById<TextView>(R.id.tv_subject_name).text.toString() == "大学语文" }
        // Switches the running home to s2; the relaunch below only shows s2 if the switch was
        // written back into the activity's intent.
        controller.newIntent(Intent().putExtra("subjectId", "s2"))
        StandIn.until { controller.get().findViewById<TextView>(R.id.tv_subject_name).text.toString() == "高等数学（一）" }
        // a relaunch (a rotation, say) starts the new instance with the old one's intent
        val again = Robolectric.buildActivity(PracticePkHomeActivity::class.java, controller.get().intent).setup().get()
        StandIn.until { again.findViewById<TextView>(R.id.tv_subject_name).text.isNotEmpty() }
        assertEquals("高等数学（一）", again.findViewById<TextView>(R.id.tv_subject_name).text.toString())
    }

    @Test
    fun sharingAResultPaysEnergyOnceAndAnalysisAndContinueOpen() {
        StandIn.login()
        // The record and the answer sheet share pk_p5 and sh_p5, the ids the result screen is
        // opened with through EveryDayPkBean.
        val rec = record("pk_p5", "sh_p5")
        store.insert("answer_sheets", Store.obj("id", "sh_p5", "user_id", "u1", "paper_id", "p1", "state", 1,
            "expand_second", 40, "last_topic_no", 1, "time", "2099-01-01 00:00:00", "items", com.google.gson.JsonArray()))
        val controller = Robolectric.buildActivity(PracticePkResultActivity::class.java, Intent()
            .putExtra("DATA", EveryDayPkBean("pk_p5", "sh_p5", false))).setup()
        val screen = controller.get()
        StandIn.until { screen.findViewById<TextView>(R.id.result_tip).text == "聪明机智，速度过人" }
        val profile = store.where("pk_profiles") { it["user_id"]?.asString == "u1" && it["subject_id"]?.asString == "s1" }.first()
        // profile is the live store row, so reads after the share see the updated energy.
        val energy = profile["energy"].asInt

        // A share result of 0 on the pk_share channel must mark the record shared and raise
        // energy.
        RxBus.getInstance().post("0", "pk_share")
        StandIn.until { screen.supportFragmentManager.fragments.any { it is PkShareDialog } }
        assertEquals(true, rec["shared"].asBoolean)
        val gained = profile["energy"].asInt - energy
        assertEquals(true, gained > 0)
        RxBus.getInstance().post("0", "pk_share")
        StandIn.until { ShadowToast.getTextOfLatestToast() == "分享成功" }
        // A second successful share must not pay again. For example, energy that went from 100 to
        // 110 on the first share stays at 110.
        assertEquals(energy + gained, profile["energy"].asInt)
        // A share result of -2 is answered with the failure toast.
        RxBus.getInstance().post("-2", "pk_share")
        StandIn.until { ShadowToast.getTextOfLatestToast() == "分享失败" }

        screen.findViewById<View>(R.id.btn_analysis).performClick()
        // The analysis screen is started some time after the click, so the test waits for it;
        // continue starts its screen at once.
        StandIn.until { app.peekNextStartedActivity() != null }
        assertEquals(PracticeAnalysisActivity::class.java.name, app.nextStartedActivity.component?.className)
        screen.findViewById<View>(R.id.btn_continue).performClick()
        assertEquals(PkExplainActivity::class.java.name, app.nextStartedActivity.component?.className)
        controller.destroy() // leaves the RxBus
    }
}

/** Two-player live PK over the socket against a second student. */
@RunWith(RobolectricTestRunner::class)
class PkLiveTest {

    /** The other student: asks for a match on s1 and answers "A" at once to every question. */
    class Rival(url: String) : WebSocketClient(URI.create(url)) {
        /**
         * On connect, asks for a match on s1 as u2 with event 11.
         */
        override fun onOpen(h: ServerHandshake?) {
            send("""{"event":11,"user":{"user_id":"u2","user_name":"学员小李","head_img":""},"topic_subject":"s1"}""")
        }
        override fun onMessage(message: String) {
            val m = JsonParser.parseString(message).asJsonObject
            // Event 12 carries a room and a question; the reply, event 13, echoes both with option
            // A, so the rival answers each question once, as soon as it arrives.
            if (m["event"].asInt == 12) send("""{"event":13,"room_id":"${m["room_id"].asString}",""" +
                """"topic_id":"${m["topic_id"].asString}","answer_option":"A"}""")
        }
        /**
         * Close and error are ignored; the test's finally closes the socket.
         */
        override fun onClose(code: Int, reason: String?, remote: Boolean) {}
        override fun onError(ex: Exception?) {}
    }

    @Test
    fun twoStudentsAreMatchedPlayFiveRoundsAndBothGetARecord() {
        StandIn.login()
        var userId by Preference("user_id", "")
        // Stores user_id u1 through the Preference delegate before the match screen starts.
        userId = "u1"
        val store = StandIn.server.store
        // Fetches u1's PK info for s1 through the app's own request service, so the match screen
        // gets the same DATA the app would pass.
        val info = NetAppProvider.requestService.getStudentPkInfo("s1").blockingGet().data
        // Deep copies of every s1 profile are kept so finally can write back the fields the game
        // changes.
        val profiles = store.where("pk_profiles") { it["subject_id"]?.asString == "s1" }.associateWith { it.deepCopy() }
        // Records present before the game; any row not in this set was made by the game.
        val before = store.where("pk_records") { true }.toSet()
        var controller: org.robolectric.android.controller.ActivityController<DoublePkMatchIngActivity>? = null
        // The socket address is the server URL with its first http turned into ws (https becomes
        // wss), the trailing slash dropped and the game path added.
        val rival = Rival(StandIn.server.url().replaceFirst("http", "ws").trimEnd('/') + "/ospkgame/answerpk")
        try {
            controller = Robolectric.buildActivity(DoublePkMatchIngActivity::class.java,
                Intent().putExtra("DATA", info).putExtra("MODEL", false)).setup()
            // the rival asks right after the app, well inside the stand-in's wait before a robot joins
            rival.connectBlocking()
            val screen = controller.get()
            val app = shadowOf(RuntimeEnvironment.getApplication())
            var answered = 0
            // Limits the loop to 90 seconds, so a game that never ends fails with a message
            // instead of hanging.
            val end = System.currentTimeMillis() + 90_000
            while (app.peekNextStartedActivity() == null) {
                check(System.currentTimeMillis() < end) { "no game over" }
                // Idling 100 ms of main-looper time runs the screen's timers, and the short sleep
                // gives the socket threads time to deliver messages.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
                val options = screen.findViewById<RecyclerView>(R.id.double_pk_rl) ?: continue
                // The round number is the progress text before the slash, so 3/5 gives 3; a
                // missing view or a non-number counts as 0.
                val step = screen.findViewById<TextView>(R.id.tv_speed)?.text?.toString()?.substringBefore("/")?.toIntOrNull() ?: 0
                // A question is answered only when its round is above the number answered so far,
                // so each round gets exactly one click, on the first option.
                if (options.childCount > 0 && step > answered) {
                    assertEquals("学员小李", screen.findViewById<TextView>(R.id.double_tv_other_user_name).text.toString())
                    options.getChildAt(0).performClick()
                    answered++
                }
            }
            val result = app.nextStartedActivity
            assertEquals(DoublePkResultActivity::class.java.name, result.component?.className)
            val made = store.where("pk_records") { it !in before }
            // The new records must belong to both players, one each for u1 and u2.
            assertEquals(setOf("u1", "u2"), made.map { it["user_id"].asString }.toSet())
            val mine = made.first { it["user_id"]?.asString == "u1" }
            // The live record is type 810, while the home tests seed type 809.
            assertEquals(810, mine["pk_type"].asInt)
            assertEquals("学员小李", mine["rival_nick_name"].asString)
            assertEquals(5, mine["done_count"].asInt)
            assertEquals(5, answered)
            assertEquals(0, mine["pk_result"].asInt)
        } finally {
            rival.closeBlocking()
            controller?.destroy()
            store.where("pk_records") { it !in before }.forEach { store.remove("pk_records", it) }
            // Writes each saved field back into the live profile row; fields the game added that
            // the copy lacks stay as they are.
            profiles.forEach { (p, copy) -> copy.entrySet().forEach { (k, v) -> p.add(k, v) } }
        }
    }
}
