/*
 * Checks where CourseLauncher.openCourse sends a live chapter: the live room, the replay player,
 * or only a toast explaining why nothing opens. Each case builds a CourseDetailBean by a Gson
 * round trip of a map. It then idles the main looper so queued launches and toasts land before the
 * assertions read them.
 */
package com.welvozo.dnwx.study

import android.Manifest
import android.app.Activity
import android.os.Looper
import com.app.utils.CourseLauncher
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyv.livecloudclass.scenes.PLVLCCloudClassActivity
import com.google.gson.Gson
import com.welletec.baselibs.utils.Preference
import com.welvozo.dnwx.ui.study.activity.StudyLBDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** What a chapter tap opens (live page, live room, replay): CourseLauncher.openCourse, as the study pages call it. */
@RunWith(RobolectricTestRunner::class)
class OpenCourseTest {

    /**
     * Serializing the map and parsing it back fills CourseDetailBean by its JSON names, so no
     * constructor is needed. The defaults state 1 and expired false trigger neither the stopped
     * nor the expired message checked below.
     */
    private fun bean(lecture: Int, vid: String?, isLive: Boolean, start: Long, state: Int = 1, expired: Boolean = false) =
        Gson().fromJson(Gson().toJson(mapOf("course_id" to "c2", "course_name" to "专升本直播串讲", "node_id" to "n4",
            "node_name" to "政治串讲", "lecture_type" to lecture, "vid" to vid, "course_state" to state, "is_expired" to expired,
            "channel" to "3151318", "is_live" to isLive, "start_time" to start)), CourseDetailBean::class.java)

    @Test
    fun liveChapterOpensRoomReplayOrTellsWhy() {
        // Assigning the delegated local writes user_code into shared preferences before any course
        // is opened.
        var userCode by Preference("user_code", "")
        userCode = "S0001"
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(host.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Start times are compared in epoch seconds, so the millisecond clock is divided by 1000.
        // Each case then places its start relative to now: 60 s ago, 2 h ago or 1 h ahead.
        val now = System.currentTimeMillis() / 1000
        fun open(b: CourseDetailBean) {
            // The third argument is a fixed server time in seconds; the replay case shows it is
            // passed on unchanged as the system_time extra.
            CourseLauncher.openCourse(host, b, 1_765_000_000L)
            shadowOf(Looper.getMainLooper()).idle()
        }

        // is_live true and started a minute ago opens PLVLCCloudClassActivity, which gets node_id
        // as is and the channel under the name channel_id.
        open(bean(0, null, true, now - 60))
        val room = shadowOf(host).nextStartedActivity
        assertEquals(PLVLCCloudClassActivity::class.java.name, room.component?.className)
        assertEquals("n4", room.getStringExtra("node_id"))
        assertEquals("3151318", room.getStringExtra("channel_id"))

        // Not live, started two hours ago and with a vid, the chapter opens the player as a replay
        // with play_type live.
        open(bean(0, "vid_c2_n4", false, now - 7200))
        val replay = shadowOf(host).nextStartedActivity
        assertEquals(StudyLBDetailActivity::class.java.name, replay.component?.className)
        assertEquals("live", replay.getStringExtra("play_type"))
        assertEquals("vid_c2_n4", replay.getStringExtra("vid"))
        assertEquals(1_765_000_000L, replay.getLongExtra("system_time", 0))

        // Without a vid the outcome turns on start time alone: an hour ahead gives the
        // not-yet-started toast, two hours past the ended toast.
        open(bean(0, null, false, now + 3600))
        assertEquals("此课程尚未开播，请留意开播时间", ShadowToast.getTextOfLatestToast())
        open(bean(0, null, false, now - 7200))
        assertEquals("直播已结束", ShadowToast.getTextOfLatestToast())
        // lecture_type 2 with start 0: the expired flag, and then course_state 2, each stop the
        // open with a message naming the course.
        open(bean(2, "vid_c1_n1", false, 0, expired = true))
        assertEquals("您购买的《专升本直播串讲》课程已过期,请联系班主任或者重新下单", ShadowToast.getTextOfLatestToast())
        open(bean(2, "vid_c1_n1", false, 0, state = 2))
        assertEquals("您购买的《专升本直播串讲》课程已停课,请联系相关老师", ShadowToast.getTextOfLatestToast())
        // The two launches were already taken off the queue, so null proves none of the four toast
        // cases started an activity.
        assertNull(shadowOf(host).nextStartedActivity)
    }
}
