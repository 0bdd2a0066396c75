/*
 * Drives StudyLBDetailActivity under Robolectric, moving playback by idling the main looper. It
 * checks the learn records the screen writes, chapter moves and rating on the finish view, and the
 * mobile-data prompt. setUp signs in, sets the user code and Wi-Fi, gives bindService a real
 * PolyvBackgroundPlayService binder, and resets the LearnRecordsHelper singleton. open starts a
 * screen from the extras the player reads and keeps its controller so close can tear it down.
 * Server-side effects are awaited with StandIn.until against StandIn.server.store.
 */
package com.welvozo.dnwx.study

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.app.utils.TimeUtils
import com.easefun.polyvsdk.PolyvSDKClient
import com.easefun.polyvsdk.video.PolyvVideoView
import com.example.polyv_sdk.service.PolyvBackgroundPlayService
import com.welletec.baselibs.bean.LearnRecordsInfo
import com.welletec.baselibs.learnrecord.LearnRecordsHelper
import com.welletec.baselibs.utils.Preference
import com.welvozo.dnwx.R
import com.welvozo.dnwx.StandIn
import com.welvozo.dnwx.ui.study.activity.StudyLBDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.time.Duration

/** The player screen driven by the VOD stand-in, whose clock is the main looper's. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * t0 is the server time in seconds handed to every screen as system_time; stamp and secs
     * convert between offsets from it and record time text.
     */
    private val t0 = 1_765_000_000L

    @Before
    fun setUp() {
        StandIn.login()
        var userCode by Preference("user_code", "")
        userCode = "S0001"
        // Wi-Fi by default, so only the mobile-data test, which switches network first, sees the
        // prompt.
        network(ConnectivityManager.TYPE_WIFI)
        // Robolectric hands a bound connection a null name and binder unless told what the service returns.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PolyvBackgroundPlayService::class.java),
            Robolectric.setupService(PolyvBackgroundPlayService::class.java).onBind(null))
        // the records helper is a singleton kept across tests: start from an empty table in this test's database
        LearnRecordsHelper.getInstance(app).reset()
        // Nulling the private static instance field by reflection makes the next getInstance build
        // a new helper for the current test's application.
        LearnRecordsHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Reports a connected active network of the given type through the ConnectivityManager shadow.
     */
    private fun network(type: Int) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
    }

    /**
     * Every controller opened is kept so close can pause, stop and destroy it after the test, even
     * if an assertion failed.
     */
    private val screens = mutableListOf<org.robolectric.android.controller.ActivityController<StudyLBDetailActivity>>()

    /** The screens leave the app-wide event bus and the background service, as when the user closes them. */
    @After
    fun close() = screens.forEach { it.pause().stop().destroy() }

    /**
     * The looper is idled right after setup so work the screen posts while starting has run before
     * the caller inspects it.
     */
    private fun open(vid: String, node: String, course: String, type: String) =
        Robolectric.buildActivity(StudyLBDetailActivity::class.java, Intent(app, StudyLBDetailActivity::class.java)
            .putExtra("vid", vid).putExtra("course_name", "课").putExtra("course_id", course).putExtra("course_img", "")
            .putExtra("node_id", node).putExtra("play_type", type).putExtra("start_time", 0).putExtra("system_time", t0))
            .also { screens.add(it) }.setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Advances the main looper clock by ms, the clock the player's position follows.
     */
    private fun play(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun records(node: String): List<LearnRecordsInfo> {
        Thread.sleep(200) // writes go through the helper's own thread
        // Only the given node's rows, oldest start first, so destructuring into first and second
        // follows the order they were begun.
        return LearnRecordsHelper.getInstance(app).queryAll().filter { it.nodeId == node }.sortedBy { it.startTime }
    }

    /**
     * Formats with TimeUtils.formatDateTime, so stamp(0) must match exactly the text a record gets
     * when playback starts at server time t0.
     */
    private fun stamp(s: Long) = TimeUtils.formatDateTime(t0 + s)

    /**
     * Parses record time text back to epoch seconds in GMT+8 so two stamps can be compared as
     * numbers.
     */
    private fun secs(stamp: String) = java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").apply {
        timeZone = java.util.TimeZone.getTimeZone("GMT+8") }.parse(stamp)!!.time / 1000

    @Test
    fun watchingKeepsOneRecordPerSpeedWithServerTimeAndPosition() {
        // Plays 3 s at the first speed, taps the speed control once, plays 2 s and pauses; the tap
        // closes one record and opens another.
        val screen = open("vid_rec", "n1", "c1", "play_vid")
        val video = screen.findViewById<PolyvVideoView>(R.id.videoView)
        assertTrue(video.isPlaying)
        // Playback starts on opening, and its first record is stamped with server time t0 rather
        // than the device clock.
        assertEquals(stamp(0), records("n1").single().startTime)
        play(3000)
        // Position in whole seconds at the moment of the switch, which the first record's
        // study_long_second must equal.
        val atSwitch = video.currentPosition / 1000
        screen.findViewById<View>(R.id.polyv_controller_speed).performClick()
        play(2000)
        screen.findViewById<View>(R.id.polyv_controller_play).performClick()
        assertFalse(video.isPlaying)

        // one record per speed, the second starting where the first ended (server clock), each ending at the position reached
        val (first, second) = records("n1").also { assertEquals(2, it.size) }
        assertEquals(listOf("S0001", 1f, 1, 0, atSwitch), listOf(first.userId, first.speed, first.study_way, first.nodeType, first.study_long_second))
        assertEquals(first.endTime, second.startTime)
        assertEquals(listOf(1.2f, video.currentPosition / 1000), listOf(second.speed, second.study_long_second))
        assertTrue(secs(second.endTime) > secs(second.startTime))
        // The n1 record must also reach the server's look_records table; until polls for it
        // instead of checking once.
        StandIn.until { StandIn.server.store.where("look_records") { it["node_id"]?.asString == "n1" }.isNotEmpty() }
    }

    @Test
    fun finishViewGoesToNextAndPreviousChapterAndRates() {
        // Plays n1 to its end, moves to n2 with next, back to n1 with previous, and rates n1 as
        // normal.
        val screen = open("vid_c1_n1", "n1", "c1", "play_vid")
        val video = screen.findViewById<PolyvVideoView>(R.id.videoView)
        val finish = screen.findViewById<View>(R.id.polyv_player_play_finish_view)
        var nodeId by Preference("node_id", "")
        // Waits for the chapter list, from which next and previous pick their chapter.
        StandIn.until { screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rl_lb_chapter)?.adapter?.itemCount ?: 0 > 0 }
        fun playToEnd() {
            // One second before the end plus two seconds of play passes the end, so the finish
            // view must be showing.
            video.seekTo(video.duration - 1000)
            play(2000)
            assertEquals(View.VISIBLE, finish.visibility)
        }
        playToEnd()
        // Playing to the end records the whole 600 s.
        assertEquals(600, records("n1").last().study_long_second)

        screen.findViewById<View>(R.id.polyv_finish_next).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The chapter change is read back from the node_id preference.
        assertEquals("n2", nodeId)
        assertEquals("vid_c1_n2", video.video?.vid)
        assertEquals(View.GONE, finish.visibility)
        StandIn.until { StandIn.server.store.where("look_records") { it["node_id"]?.asString == "n2" }.isNotEmpty() }

        playToEnd()
        screen.findViewById<View>(R.id.polyv_finish_previous).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("n1", nodeId)

        playToEnd()
        screen.findViewById<View>(R.id.polyv_evaluate_normal).performClick()
        // The normal rating must arrive for n1 and user u1 as grade 3 with the text 一般.
        StandIn.until {
            StandIn.server.store.where("course_evaluations") { it["node_id"]?.asString == "n1" && it["user_id"]?.asString == "u1" }
                .any { it["grade"]?.asInt == 3 && it["content"]?.asString == "一般" }
        }
    }

    @Test
    fun liveReplayNextIsTheLaterLessonInTheNewestFirstList() {
        // Adds two later lessons nL1 and nL2 to course c2, then checks that next from n4 reaches
        // nL2 and two previous taps from there reach nL1.
        val store = StandIn.server.store
        // Both rows share sort 9, so only their start times tell them apart; the returned ids are
        // kept so finally can remove exactly these rows.
        val added = listOf("2026-10-01" to "nL1", "2026-11-25" to "nL2").map { (day, id) ->
            store.insert("nodes", com.google.gson.JsonParser.parseString("""{"id":"$id","course_id":"c2","directory_id":"d3",
                "name":"$id","play_code":"vid_$id","start_time":"$day 19:00:00","end_time":"$day 21:00:00","sort":9}""").asJsonObject)
        }
        try {
            val screen = open("vid_c2_n4", "n4", "c2", "live")
            val video = screen.findViewById<PolyvVideoView>(R.id.videoView)
            var nodeId by Preference("node_id", "")
            // A fixed half-second pause before the first finish tap, measured in real time rather
            // than looper time.
            Thread.sleep(500)
            fun endThenTap(button: Int) {
                StandIn.until { video.isPlaying }
                // Half a second before the end plus one second of play passes the end so the
                // finish buttons can be tapped.
                video.seekTo(video.duration - 500)
                play(1000)
                screen.findViewById<View>(button).performClick()
                shadowOf(Looper.getMainLooper()).idle()
            }
            endThenTap(R.id.polyv_finish_next)
            assertEquals("nL2", nodeId)
            assertEquals("vid_nL2", video.video?.vid)
            endThenTap(R.id.polyv_finish_previous)
            endThenTap(R.id.polyv_finish_previous)
            assertEquals("nL1", nodeId)
        } finally {
            // Removing the added nodes in finally keeps them out of later tests even when an
            // assertion fails.
            added.forEach { store.remove("nodes", it) }
        }
    }

    @Test
    fun mobileDataAsksFirstUnlessAllowedOrDownloaded() {
        network(ConnectivityManager.TYPE_MOBILE)
        // The quoted size follows the note below: 600 * 1500 = 900000, / 8 = 112500, / 1024 =
        // 109.86, kept as 109.
        val screen = open("vid_flow", "n3", "c1", "play_vid")
        val video = screen.findViewById<PolyvVideoView>(R.id.videoView)
        val prompt = screen.findViewById<View>(R.id.flow_play_layout)
        assertEquals(View.VISIBLE, prompt.visibility)
        // 600 s at the top level (1500) is 600 * 1500 / 8 / 1024 MB, whole numbers at each step
        assertEquals("流量播放(109MB)", screen.findViewById<TextView>(R.id.flow_play_button).text.toString())
        assertFalse(video.isPlaying)
        // Nothing has played behind the prompt, so no record exists for n3 yet.
        assertTrue(records("n3").isEmpty())
        screen.findViewById<View>(R.id.polyv_controller_play).performClick()
        // The controller's play button alone does not get past the prompt.
        assertFalse(video.isPlaying)

        // Accepting mobile play hides the prompt, starts playback and writes one record.
        screen.findViewById<View>(R.id.flow_play_button).performClick()
        assertTrue(video.isPlaying)
        assertEquals(View.GONE, prompt.visibility)
        assertEquals(1, records("n3").size)
        // Pausing and playing again needs no second confirmation once mobile play was accepted.
        screen.findViewById<View>(R.id.polyv_controller_play).performClick()
        screen.findViewById<View>(R.id.polyv_controller_play).performClick()
        assertTrue(video.isPlaying)

        // A file named vid_local_3.mp4 in the SDK download directory makes vid_local count as
        // downloaded, so the second screen plays on mobile data without the prompt.
        val local = PolyvSDKClient.getInstance().downloadDir.let { File(it, "vid_local_3.mp4") }
        local.parentFile!!.mkdirs()
        local.writeText("x")
        val second = open("vid_local", "n2", "c1", "play_vid")
        assertEquals(View.GONE, second.findViewById<View>(R.id.flow_play_layout).visibility)
        assertTrue(second.findViewById<PolyvVideoView>(R.id.videoView).isPlaying)
        local.delete()
    }
}
